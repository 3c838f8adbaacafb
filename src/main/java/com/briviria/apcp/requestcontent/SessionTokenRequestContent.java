/*
 * Posts the current session token and keeps the "data" object from the reply. After the base class
 * sets the timestamp, the body comes from RequestContentCreator.getDefaultContent, so only ts and
 * sessionToken are sent. Status 0 fills mData. Status 102 clears the initialized flag and calls
 * InitializeThread.initialize() before setting error. Any other status, or a reply with no status,
 * only sets error.
 */
package com.briviria.apcp.requestcontent;

import com.briviria.apcp.configuration.InitializeThread;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.request.WebRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTokenRequestContent extends RequestContent {
    /**
     * Null until a status-0 reply holds a "data" object, and left null on every failure path.
     */
    protected JSONObject mData;
    public JSONObject getData() { return mData; }

    public SessionTokenRequestContent(String _url) {
        super(_url);
        mData = null;
    }

    @Override
    public void makeRequest() throws IOException, JSONException {
        super.makeRequest();
        // Request Header
        List<String> _headerContent = new ArrayList<String>();
        _headerContent.add("application/json; charset=utf-8");
        HashMap<String, List<String>> _content = new HashMap<>();
        _content.put("Content-Type", _headerContent);

        // Request Content
        WebRequest _request = new WebRequest(baseUrl, "POST", _content);
        _request.setBody(RequestContentCreator.getDefaultContent(timeStamp));
        String _result = _request.makeRequest();

        DeviceLog.debug("Result Data: " + _result );

        // Non-JSON text, a non-numeric status, or a failing status without "data" throws
        // JSONException to the caller instead of setting error.
        final JSONObject _jsonObject = new JSONObject(_result);
        if (_jsonObject.has("status")) {
            // Initial Success
            if (_jsonObject.getInt("status") == 0) {
                // no_error
                try {
                    mData = _jsonObject.getJSONObject("data");
                } catch (Exception e) {
                    error = "sessionToken Paring Error: " + e.getMessage();
                }
            } else if (_jsonObject.getInt("status") == 102) {
                // 102. Session no longer valid
                // Re-Initialize the SDK
                SdkProperties.setInitialized(false);
                // Runs even though this request still fails; the caller learns of it only from the
                // 102 code in error.
                InitializeThread.initialize();

                error = "Error Code: " + _jsonObject.getInt("status") + ", Message: " + _jsonObject.getString("data");
            } else {
                // Other error codes
                error = "Error Code: " + _jsonObject.getInt("status") + ", Message: " + _jsonObject.getString("data");

            }
        } else {
            error = "Invalid JSON Parse Content";
        }
    }
}
