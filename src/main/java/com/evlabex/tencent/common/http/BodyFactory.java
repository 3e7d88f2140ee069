/*
 * Supplies request bodies; each call returns a new, empty ByteArrayBody.
 */
package com.evlabex.tencent.common.http;

public class BodyFactory {

    public static HttpBody createBody() {
        return new ByteArrayBody();
    }
}
