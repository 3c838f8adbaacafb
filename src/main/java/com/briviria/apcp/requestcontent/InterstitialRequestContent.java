/*
 * Fetches the interstitial for one location key. makeRequest lets the base class check the URL and
 * set the timestamp, POSTs a JSON body holding the session token and location key, and parses the
 * reply into mData. Status 102 marks the SDK uninitialized and starts initialization again before
 * recording the error; every other failure only records error.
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

public class InterstitialRequestContent extends RequestContent {

    /**
     * Sent as "locationKey" in the request body; it is fixed at construction.
     */
    protected String mLocationKey;

    /**
     * Null until a status-0 reply contains a "data" object, and still null after any failure, so
     * check it together with getErrorMessage().
     */
    protected JSONObject mData;
    public JSONObject getData() { return mData; }

    public InterstitialRequestContent(String _url, String _locationKey) {
        super(_url);
        mLocationKey = _locationKey;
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
        _request.setBody(RequestContentCreator.getInterstitialContent(timeStamp, mLocationKey));
        String _result = _request.makeRequest();

        DeviceLog.debug("Result Data: " + _result );

        final JSONObject _jsonObject = new JSONObject(_result);
        if (_jsonObject.has("status")) {
            // Initial Success
            if (_jsonObject.getInt("status") == 0) {
                // 0. no-error: the interstitial is in "data"
                try {
                    mData = _jsonObject.getJSONObject("data");
                } catch (Exception e) {
                    error = "sessionToken Paring Error: " + e.getMessage();
                }
            } else if (_jsonObject.getInt("status") == 102) {
                // 102. Session no longer valid
                // Re-Initialize the SDK
                SdkProperties.setInitialized(false);
                // The flag is cleared before InitializeThread.initialize() is called, so
                // isInitialized() reads false from here on; this request still ends with error
                // set.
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
