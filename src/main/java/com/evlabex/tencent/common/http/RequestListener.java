package com.evlabex.tencent.common.http;

/**
 * Told by a client when a response's headers have arrived.
 */
public interface RequestListener {

    void onResponse(HttpRequest request, HttpResponse response);
}
