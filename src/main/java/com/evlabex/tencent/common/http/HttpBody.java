package com.evlabex.tencent.common.http;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpBody {

    void writeTo(OutputStream outstream) throws IOException, InterruptedException;

    void writeChunked(OutputStream outstream, boolean chunked) throws IOException, InterruptedException;

    void setData(byte[] data);

    boolean isLengthKnown();

    boolean isChunked();

    byte[] getData();

    String getDispositionName();

    int getLength();

    void cancel();
}
