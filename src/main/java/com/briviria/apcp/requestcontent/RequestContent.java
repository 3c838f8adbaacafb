/*
 * Base for request objects: subclasses call makeRequest() here first to check the URL and set the
 * shared timestamp.
 */
package com.briviria.apcp.requestcontent;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class RequestContent {
    protected String baseUrl;
    protected String timeStamp;
    protected String url;
    /**
     * Null unless a subclass records a failure, so a null getErrorMessage() means no error was
     * recorded.
     */
    protected String error;

    public RequestContent(String _url) {
        baseUrl = _url;
        error = null;
    }

    protected void makeTimeStamp() {
        timeStamp = String.valueOf(System.currentTimeMillis());
    }

    public void makeRequest() throws IOException, JSONException {
        if (baseUrl == null) {
            throw new MalformedURLException("Base URL is null");
        }

        makeTimeStamp();
        url = baseUrl + "?ts=" + timeStamp;

    }

    public String getErrorMessage() {  return error; }

}
