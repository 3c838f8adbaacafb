/*
 * Opens a new HttpURLConnection on every call to makeStreamRequest. It applies the method, the
 * timeouts, every header value and an optional UTF-8 body, then reads the status and streams the
 * reply into the caller's stream in reads of up to 4096 bytes. A listener, if set, gets
 * onRequestStart once the status and headers are known, even for error statuses, then
 * onRequestProgress after each read. makeRequest wraps this to return the whole body as a UTF-8
 * string. The connection is disconnected on every path, including throws.
 */
package com.briviria.apcp.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. An HTTP error status throws IOException.
 */
public class WebRequest {
    /**
     * 30000 ms, used for both the connect and the read timeout by the three-argument constructor.
     */
    private static final int DEFAULT_TIMEOUT = 30000;

    private final URL _url;
    private final String _method;
    private final Map<String, List<String>> _headers;
    private final int _connectTimeout;
    private final int _readTimeout;
    private String _body = null;
    /**
     * Stays -1 until a status has been read. A later call that fails before reading a status keeps
     * the previous value.
     */
    private int _responseCode = -1;
    private IWebRequestProgressListener _progressListener = null;

    public WebRequest(String url, String method, Map<String, List<String>> headers) throws MalformedURLException {
        this(url, method, headers, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public WebRequest(String url, String method, Map<String, List<String>> headers, int connectTimeout, int readTimeout) throws MalformedURLException {
        // A malformed URL throws here, before any connection is opened.
        _url = new URL(url);
        _method = method;
        _headers = headers;
        _connectTimeout = connectTimeout;
        _readTimeout = readTimeout;
    }

    public void setBody(String body) {
        _body = body;
    }

    public void setProgressListener(IWebRequestProgressListener listener) {
        _progressListener = listener;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    /**
     * @return the reply's body
     */
    public String makeRequest() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        makeStreamRequest(body);
        return body.toString("UTF-8");
    }

    /**
     * Copies the reply's body to the stream, reporting the start and the progress to the listener.
     */
    public void makeStreamRequest(OutputStream outputStream) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
        try {
            connection.setRequestMethod(_method);
            connection.setConnectTimeout(_connectTimeout);
            connection.setReadTimeout(_readTimeout);
            if (_headers != null) {
                for (Map.Entry<String, List<String>> header : _headers.entrySet()) {
                    // Each value of a multi-valued header is added separately, so the request
                    // carries repeated header lines.
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            if (_body != null) {
                connection.setDoOutput(true);
                OutputStream requestBody = connection.getOutputStream();
                requestBody.write(_body.getBytes("UTF-8"));
                // The body is written and closed before the status is requested.
                requestBody.close();
            }

            _responseCode = connection.getResponseCode();
            // getContentLength returns -1 when the reply gives no length, so total can be -1 in
            // both listener calls.
            long total = connection.getContentLength();
            if (_progressListener != null) {
                _progressListener.onRequestStart(_url.toString(), total, _responseCode, connection.getHeaderFields());
            }
            // Statuses of 400 and above throw only after onRequestStart has run, so the listener
            // still sees the failing code and headers; no body is read.
            if (_responseCode >= 400) {
                throw new IOException("HTTP " + _responseCode + " from " + _url);
            }

            InputStream input = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                long progress = 0;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    progress += read;
                    if (_progressListener != null) {
                        // For example, a 10000-byte reply whose reads each fill the buffer reports
                        // 4096, then 8192, then 10000, each with the same total.
                        _progressListener.onRequestProgress(_url.toString(), progress, total);
                    }
                }
            } finally {
                input.close();
            }
        } finally {
            // Also runs when the error status or a failed read throws.
            connection.disconnect();
        }
    }
}
