package com.evlabex.tencent.common.http;

/**
 * A request to send: url, method (0 GET, 1 POST, 3 HEAD), headers and an optional body.
 */
public class HttpRequest extends HttpMessage {

    public static final byte METHOD_GET = 0;

    public static final byte METHOD_POST = 1;

    public static final byte METHOD_HEAD = 3;

    private String url;

    private byte method = METHOD_GET;

    private byte requestType = 0;

    private byte[] postData;

    /**
     * When false the client asks caches along the way not to answer.
     */
    public boolean cacheable = true;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(byte method) {
        this.method = method;
    }

    public byte getMethod() {
        return method;
    }

    public String getMethodName() {
        return method == METHOD_POST ? "POST" : method == METHOD_HEAD ? "HEAD" : "GET";
    }

    public void setRequestType(byte type) {
        this.requestType = type;
    }

    public void setPostData(String data) {
        this.postData = data == null ? null : data.getBytes();
    }

    public byte[] getPostData() {
        return postData;
    }

    public void setReferer(String referer) {
        if (referer == null)
            removeHeader("Referer");
        else
            addHeader("Referer", referer);
    }

    /**
     * Sent as If-None-Match, so an unchanged resource answers 304.
     */
    public void setEtag(String etag) {
        if (etag == null)
            removeHeader("If-None-Match");
        else
            addHeader("If-None-Match", etag);
    }

    /**
     * Ready once it has a url.
     */
    public boolean isReady() {
        return url != null && url.length() > 0;
    }
}
