package com.briviria.apcp.requestcontent;

import com.briviria.apcp.device.Device;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

import java.util.Locale;

/**
 * Builds the JSON request bodies as plain strings. Each method starts with "ts" as a bare number,
 * which works because RequestContent fills timestamps with System.currentTimeMillis() digits. All
 * methods except the init body then add the session token, read from ClientProperties at call
 * time. The analytics methods nest their event fields under "data", which the final "}}" closes.
 */
public class RequestContentCreator {
    /**
     * Gathers app, device and locale fields for the init call; a getter that returns null is
     * written as the text null inside quotes, because Java string concatenation renders null that
     * way.
     */
    public static String getInitContent(String timeStamp){
        String _data;

        _data =  "{";
        // With timeStamp "123" the body begins {"ts": 123, so the value goes out as a number, not
        // a string.
        _data += "\"ts\": " + timeStamp + ",";
        _data += "\"gameId\": \"" + ClientProperties.getGameId() + "\",";
        _data += "\"gameVersion\": \"" + ClientProperties.getAppVersion() + "\",";
        _data += "\"platform\": \"Android\",";
        _data += "\"platformVersion\": \"" + Device.getOsVersion() + "\",";
        _data += "\"referrer\": \"" + ClientProperties.getInstallReferrer() + "\",";
        _data += "\"deviceId\": \"" + Device.getAdvertisingTrackingId() + "\",";
        _data += "\"customId\": \"" + ClientProperties.getCustomId() + "\",";
        _data += "\"sdkVersion\": \"" + SdkProperties.getVersionName() + "\",";
        _data += "\"systemLang\": \"" + Locale.getDefault().toString() + "\",";
        _data += "\"customLang\": \"" + ClientProperties.getCustomLang() + "\"";
        _data += "}";

        return _data;
    }

    /**
     * Minimal body of timestamp and session token; with timeStamp "123" and token "t" it yields
     * {"ts": 123,"sessionToken": "t"}.
     */
    public static String getDefaultContent(String timeStamp){
        String _data;

        _data =  "{";
        _data += "\"ts\": " + timeStamp + ",";
        _data += "\"sessionToken\": \"" + ClientProperties.getSessionToken() + "\"";
        _data += "}";

        return _data;
    }

    /**
     * Adds locationKey after the token; only the last field has no trailing comma, which keeps the
     * object valid JSON.
     */
    public static String getInterstitialContent(String timeStamp, String locationKey){
        String _data;

        _data =  "{";
        _data += "\"ts\": " + timeStamp + ",";
        _data += "\"sessionToken\": \"" + ClientProperties.getSessionToken() + "\",";
        _data += "\"locationKey\": \"" + locationKey + "\"";
        _data += "}";

        return _data;
    }

    /**
     * View event for more games; only the source game id goes inside "data".
     */
    public static String getAnalyticsMoreGameView(String timeStamp, String sourceId){
        String _data;

        _data =  "{";
        _data += "\"ts\": " + timeStamp + ",";
        _data += "\"sessionToken\": \"" + ClientProperties.getSessionToken() + "\",";
        _data += "\"type\": \"moregame\",";
        _data += "\"action\": \"view\",";
        _data += "\"data\": {";
        _data += "\"sourceGameId\" : \"" + sourceId + "\"";
        _data += "}}";

        return _data;
    }

    /**
     * Click event with the same shape as the view event, plus targetGameId as a second field
     * inside "data".
     */
    public static String getAnalyticsMoreGameClick(String timeStamp, String sourceId, String targetId){
        String _data;

        _data =  "{";
        _data += "\"ts\": " + timeStamp + ",";
        _data += "\"sessionToken\": \"" + ClientProperties.getSessionToken() + "\",";
        _data += "\"type\": \"moregame\",";
        _data += "\"action\": \"click\",";
        _data += "\"data\": {";
        _data += "\"sourceGameId\" : \"" + sourceId + "\",";
        _data += "\"targetGameId\" : \"" + targetId + "\"";
        _data += "}}";

        return _data;
    }

    /**
     * gameId is sent under the key sourceGameId; the view and click bodies differ only in the
     * value of "action".
     */
    public static String getAnalyticsInterstitialView(String timeStamp, String gameId, String interstitialId, String locationKey){
        String _data;

        _data =  "{";
        _data += "\"ts\": " + timeStamp + ",";
        _data += "\"sessionToken\": \"" + ClientProperties.getSessionToken() + "\",";
        _data += "\"type\": \"interstitial\",";
        _data += "\"action\": \"view\",";
        _data += "\"data\": {";
        _data += "\"sourceGameId\" : \"" + gameId + "\",";
        _data += "\"interstitialId\" : \"" + interstitialId + "\",";
        _data += "\"locationKey\" : \"" + locationKey + "\"";
        _data += "}}";

        return _data;
    }

    public static String getAnalyticsInterstitialClick(String timeStamp, String gameId, String interstitialId, String locationKey){
        String _data;

        _data =  "{";
        _data += "\"ts\": " + timeStamp + ",";
        _data += "\"sessionToken\": \"" + ClientProperties.getSessionToken() + "\",";
        _data += "\"type\": \"interstitial\",";
        _data += "\"action\": \"click\",";
        _data += "\"data\": {";
        _data += "\"sourceGameId\" : \"" + gameId + "\",";
        _data += "\"interstitialId\" : \"" + interstitialId + "\",";
        _data += "\"locationKey\" : \"" + locationKey + "\"";
        _data += "}}";

        return _data;
    }

}
