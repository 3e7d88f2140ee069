/*
 * Abstract base for HTTP clients, holding the settings that subclasses read when they run a
 * request: network type, retry and redirect limits, cache, keep-alive, host checking, timeout and
 * a listener. Subclasses supply execute, start, cancel and disconnect, and send simply hands its
 * request to execute. parseContentType turns a Content-Type header, or a type guessed from the
 * URL, into an AppInfo. The connect and read timeout getters choose their defaults from
 * networkType alone.
 */
package com.evlabex.tencent.common.http;

import android.content.Context;

public abstract class HttpClient {

    protected int networkType;

    protected int maxRetries = -1;

    protected int maxRedirects = -1;

    protected boolean followRedirects = true;

    protected boolean useCache = true;

    protected boolean keepAlive = false;

    protected boolean debugEnabled = false;

    protected Context context = null;

    protected RequestListener listener = null;

    protected boolean verifyHost = true;

    /**
     * Connect and read timeout in ms set by setTimeout; 0 leaves the network-type defaults.
     */
    protected int timeout = 0;

    protected AppInfo parseContentType(String contentType, String url) {
        if (contentType == null) {
            // With no header, a type is looked up from the URL's file extension; if none is found,
            // or the result is blank, text/html is returned.
            String extension = MimeUtils.getFileExtension(url);
            if (extension != null)
                contentType = MimeTypeRegistry.getInstance().getMimeTypeFromExtension(extension);
        }
        String mimeType = null;
        String charset = null;
        AppInfo mediaType = new AppInfo("text", "html", null);
        if (contentType == null)
            return mediaType;

        contentType = contentType.trim();
        if ("".equals(contentType))
            return mediaType;

        // E.g. "text/plain; charset=UTF-8" splits into mimeType "text/plain" and charset "
        // charset=UTF-8"; neither part is trimmed here.
        int semicolonIndex = contentType.indexOf(';');
        if (semicolonIndex != -1) {
            mimeType = contentType.substring(0, semicolonIndex);
            charset = contentType.substring(semicolonIndex + 1);
        } else {
            mimeType = contentType;
        }

        if (mimeType != null) {
            int slashIndex = mimeType.indexOf('/');
            // The part before the slash goes to setName and the rest to setVersion; with no slash
            // only setName is called.
            if (slashIndex != -1) {
                mediaType.setName(mimeType.substring(0, slashIndex));
                mediaType.setVersion(mimeType.substring(slashIndex + 1));
            } else {
                mediaType.setName(mimeType);
            }
        }

        if (charset != null) {
            int equalsIndex = charset.indexOf('=');
            if (equalsIndex != -1) {
                // Everything after the first '=' becomes the channel, so " charset=UTF-8" yields
                // "UTF-8"; a parameter without '=' leaves the channel unset.
                mediaType.setChannel(charset.substring(equalsIndex + 1));
            }
        }
        return mediaType;
    }

    public void setNetworkType(int type) {
        this.networkType = type;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public HttpClient() {
    }

    public abstract HttpResponse execute(HttpRequest request) throws Exception;

    public abstract void start();

    public abstract void cancel();

    /**
     * Closes the connection of the last response.
     */
    public abstract void disconnect();

    /**
     * Adds nothing of its own; the request goes straight to the subclass's execute.
     */
    public HttpResponse send(HttpRequest request) throws Exception {
        return execute(request);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setFollowRedirects(boolean follow) {
        this.followRedirects = follow;
    }

    public void setMaxRedirects(int value) {
        this.maxRedirects = value;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setKeepAlive(boolean enable) {
        this.keepAlive = enable;
    }

    public int getNetworkType() {
        return networkType;
    }

    /**
     * Connect timeout.
     *
     * @return the connect timeout
     */
    public int getConnectTimeout() {
        // 30 s by default and 20 s when networkType is 4; the value depends only on networkType.
        int timeout = 30 * 1000;
        if (networkType == 4) {
            timeout = 20 * 1000;
        }
        return timeout;
    }

    /**
     * Read timeout.
     *
     * @return the read timeout
     */
    public int getReadTimeout() {
        // 20 s by default and 10 s when networkType is 4, again chosen only from networkType.
        int timeout = 20 * 1000;
        if (networkType == 4) {
            timeout = 10 * 1000;
        }
        return timeout;
    }
}
