/*
 * Holds the result of one HTTP exchange: status, reason phrase, requested and final URL, headers,
 * content length, encoding, media type, ETag, timestamp and the connection it came from. Fields
 * are filled through setters and read back through getters, with no checks beyond ignoring a
 * negative sequence number. The headers map backs the lookups for Location, Content-Range and
 * Retry-After, all of which go through the case-insensitive getHeaderValue. responseHeaders is set
 * separately and is not read by those lookups. computeHeaderBytes keeps a running byte count of
 * header values passed to it.
 */
package com.evlabex.tencent.common.http;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpResponse extends HttpMessage {

    private String url;

    private String server;

    private String encoding;

    private long contentLength;

    private AppInfo mediaType;

    private long timestamp;

    private String etag;

    private String reasonPhrase;

    private HttpConnection connection;


    /**
     * Holds -1 until setStatusCode is called.
     */
    private Integer statusCode = new Integer(-1);

    private String finalUrl;

    private int headerBytes = 0;

    private int sequenceNumber = -1;

    private Map<String, List<String>> headers;

    private Map<String, List<String>> responseHeaders = null;

    public long getTimestamp() {
        return timestamp;
    }

    public void setSequenceNumber(int sequenceNumber) {
        // A negative value leaves the field unchanged, so it stays -1 or keeps its last
        // non-negative value.
        if (sequenceNumber >= 0) {
            this.sequenceNumber = sequenceNumber;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMediaType(AppInfo mediaType) {
        this.mediaType = mediaType;
    }

    public void setConnection(HttpConnection connection) {
        this.connection = connection;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResponseHeaders(Map<String, List<String>> headers) {
        this.responseHeaders = headers;
    }

    public HttpConnection getConnection() {
        return connection;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setFinalUrl(String url) {
        this.finalUrl = url;
    }

    /**
     * Adds the UTF-8 byte length of every header value, not counting names, to headerBytes without
     * resetting it first, so repeated calls add up; e.g. values "gzip" and "text/html" add 4 + 9 =
     * 13. A null map changes nothing.
     */
    public void computeHeaderBytes(Map<String, List<String>> headers) {
        if (headers == null)
            return;

        String headerContent = null;
        Set<Map.Entry<String, List<String>>> entries = headers.entrySet();
        Iterator<Map.Entry<String, List<String>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            List<String> values = entry.getValue();
            Iterator<String> valueIterator = values.iterator();

            while (valueIterator.hasNext()) {
                try {
                    headerContent = (String) valueIterator.next();
                    // Every Java platform supports UTF-8, so the empty catch is not reached in
                    // practice.
                    headerBytes = headerBytes + headerContent.getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e) {

                }
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getETag() {
        return etag;
    }

    /**
     * First value of a header, whatever the case of its name; null when absent.
     */
    public String getHeaderValue(String name) {
        if (headers == null || name == null)
            return null;
        // A linear scan that returns the first value of the first key matching in any case;
        // entries with a null or empty list are skipped, and if two keys differ only by case, map
        // iteration order decides which is used.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty())
                return entry.getValue().get(0);
        }
        return null;
    }

    public String getLocation() {
        return getHeaderValue("Location");
    }

    public String getContentRange() {
        return getHeaderValue("Content-Range");
    }

    /**
     * Retry-After in milliseconds, or -1 when absent or given as a date.
     */
    public long getRetryAfter() {
        String value = getHeaderValue("Retry-After");
        if (value == null)
            return -1;
        try {
            // Only whole seconds parse: " 120 " is trimmed to 120 and becomes 120000, while "1.5"
            // fails and gives -1.
            return Long.parseLong(value.trim()) * 1000;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
