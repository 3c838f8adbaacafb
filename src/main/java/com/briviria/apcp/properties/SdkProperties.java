/*
 * Keeps SDK-wide static state: an initialized flag, fixed version values and the server base URL
 * from which each endpoint URL is built. setTestServer must run before any URL getter, because
 * _url stays null until then and the getters only append path segments to it.
 */
package com.briviria.apcp.properties;

import com.briviria.apcp.log.DeviceLog;

public class SdkProperties {
    private static boolean _initialized = false;
    public static boolean isInitialized() { return _initialized; }
    public static void setInitialized(boolean initialized) { _initialized = initialized; }

    private static final int androidVersionCode = 10105;
    private static final String androidVersionName = "1.1.5";
    
    public static int getVersionCode() { return androidVersionCode; }
    public static String getVersionName() { return androidVersionName; }

    private static boolean _testServer = false;
    private static String _url = null;
    // Server URI
    private static final String SERVER_URL_DEBUG = "https://staging-api.briviria.xyz/";
    private static final String SERVER_URL_RELEASE = "https://api.briviria.xyz/";
    private static final String URL_APPEND_SERVER_VERSION = "v1";
    private static final String URL_APPEND_INIT = "init";
    private static final String URL_APPEND_MOREGAME = "moregame";
    private static final String URL_APPEND_INTERSTITIAL = "interstitial";
    private static final String URL_APPEND_ANALYTICS = "tracking";

    /**
     * A null argument throws NullPointerException when it is unboxed into _testServer, after the
     * debug line has already been logged.
     */
    public static void setTestServer(Boolean _isTestServer) {
        DeviceLog.debug("is Test Server: " + _isTestServer);
        _testServer = _isTestServer;

        // set server based on _testServer
        if(_testServer) {
            _url = SERVER_URL_DEBUG;
        } else {
            _url = SERVER_URL_RELEASE;
        }
        // A system property, when set, points the SDK at another server; it ends in "/".
        _url = System.getProperty("apcp.server.url", _url);
        // The version segment is appended after the override is applied, so an override base gets
        // it too; with the release base, getInitUrl() returns that base, then "v1", then "/init".
        _url += URL_APPEND_SERVER_VERSION;
    }
    public static String getDefaultUrl() { return _url; }
    public static String getInitUrl() { return _url + "/" + URL_APPEND_INIT; }
    public static String getMoreGamesUrl() { return _url + "/" + URL_APPEND_MOREGAME; }
    public static String getInterstitialUrl() { return _url + "/" + URL_APPEND_INTERSTITIAL; }
    public static String getAnalyticsUrl() { return _url + "/" + URL_APPEND_ANALYTICS; }
}
