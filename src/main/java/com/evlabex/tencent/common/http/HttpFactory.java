package com.evlabex.tencent.common.http;

public class HttpFactory {

    public static HttpRequest createRequest() {
        return new HttpRequest();
    }

    /**
     * Type 1 is the HttpURLConnection client; any other type has none and gives null. flag 1
     * marks a host that fails name checks (DownloadTask2), kept as verifyHost = false.
     */
    public static HttpClient createConnection(int type, int flag) {
        if (type != 1)
            return null;
        UrlConnectionClient client = new UrlConnectionClient();
        client.verifyHost = flag == 0;
        return client;
    }
}
