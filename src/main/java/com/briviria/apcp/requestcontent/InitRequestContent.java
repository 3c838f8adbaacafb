/*
 * Posts the init payload and reads the session token from the reply. makeRequest first runs the
 * base-class checks to get a timestamp, sends a JSON POST to baseUrl with a body from
 * RequestContentCreator.getInitContent, then parses the reply. Status 0 fills sessionToken; any
 * other status, or no status, fills error. Callers read getSessionToken() and getErrorMessage()
 * afterwards.
 */
package com.briviria.apcp.requestcontent;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.request.WebRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequestContent extends RequestContent {
    /**
     * Null until a status-0 reply carries data.sessionToken, and left null on every error path.
     */
    protected String sessionToken = null;
    public String getSessionToken() { return sessionToken; }

    public InitRequestContent(String _url) {
        super(_url);
    }

    @Override
    public void makeRequest() throws IOException, JSONException {
        super.makeRequest();
        DeviceLog.debug("initializing with: " + url);

        // Request Header
        List<String> _headerContent = new ArrayList<String>();
        _headerContent.add("application/json; charset=utf-8");
        HashMap<String, List<String>> _content = new HashMap<>();
        _content.put("Content-Type", _headerContent);

        // Request Content
        WebRequest _request = new WebRequest(baseUrl, "POST", _content);
        _request.setBody(RequestContentCreator.getInitContent(timeStamp));
        String _result = _request.makeRequest();

        // A reply that is not a JSON object throws JSONException out of makeRequest instead of
        // setting error; a non-numeric status does the same.
        final JSONObject _jsonObject = new JSONObject(_result);
        if (_jsonObject.has("status")) {
            // Initial Success
            if (_jsonObject.getInt("status") == 0) {
                /* 0. no-error
                 * data: {
                 *     "sessionToken": ""     // String
                 * } */
                try {
                    sessionToken = _jsonObject.getJSONObject("data").getString("sessionToken");
                } catch (Exception e) {
                    error = "sessionToken Paring Error: " + e.getMessage();
                }
            } else {
                /* other
                 * data: "<MSG_STRING>" */
                error = "Error Code: " + _jsonObject.getInt("status") + ", Message: " + _jsonObject.getString("data");

            }
        } else {
            error = "Invalid JSON Parse Content";
        }
    }
}
