/*
 * Holds process-wide state in static fields that other SDK classes read through getters. Nothing
 * here is synchronized, and each field keeps its null or default value until a setter runs. The
 * application context stored here is the one that EnvironmentCheck, ConnectivityMonitor, Device
 * and Utilities use for system services, so it must be set before any of them runs. getAppVersion
 * reads the host package's versionName through that same context.
 */
package com.briviria.apcp.properties;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.briviria.apcp.IAPCPromoListener;
import com.briviria.apcp.log.DeviceLog;

/**
 * The host game's side of the SDK's static state: what the game set through APCPromo, and what
 * the SDK learned while running.
 */
public class ClientProperties {
    private static String _gameId = null;
    /**
     * There is no getter for this field, so the activity stays referenced until it is replaced
     * with another one or with null.
     */
    private static Activity _activity = null;
    private static Context _applicationContext = null;
    private static IAPCPromoListener _listener = null;
    /**
     * Null until set; InitializeTest expects it to be non-null once init has reported done.
     */
    private static String _sessionToken = null;
    private static String _customId = null;
    private static String _customLang = null;
    private static String _deepLinkData = null;
    private static String _installReferrer = null;
    /**
     * The auto-cache flags default to off, so no caching is requested from here unless a setter
     * turns it on.
     */
    private static boolean _autoCacheMoreGame = false;
    private static boolean _moreGameCachedOnStartOnly = false;
    private static boolean _autoCacheInterstitial = false;
    /**
     * Both orientations default to supported.
     */
    private static boolean _supportPortrait = true;
    private static boolean _supportLandscape = true;

    public static String getGameId() { return _gameId; }
    public static void setGameId(String gameId) { _gameId = gameId; }

    public static void setActivity(Activity activity) { _activity = activity; }

    public static Context getApplicationContext() { return _applicationContext; }
    public static void setApplicationContext(Context context) { _applicationContext = context; }

    public static IAPCPromoListener getListener() { return _listener; }
    public static void setListener(IAPCPromoListener listener) { _listener = listener; }

    public static String getSessionToken() { return _sessionToken; }
    public static void setSessionToken(String sessionToken) { _sessionToken = sessionToken; }

    public static String getCustomId() { return _customId; }
    public static void setCustomId(String customId) { _customId = customId; }

    public static String getCustomLang() { return _customLang; }
    public static void setCustomLang(String customLang) { _customLang = customLang; }

    public static String getDeepLinkData() { return _deepLinkData; }
    public static void setDeepLinkData(String deepLinkData) { _deepLinkData = deepLinkData; }

    public static String getInstallReferrer() { return _installReferrer; }

    public static boolean isAutoCacheMoreGame() { return _autoCacheMoreGame; }
    public static void setAutoCacheMoreGame(boolean autoCache) { _autoCacheMoreGame = autoCache; }

    public static boolean isMoreGameCachedOnStartOnly() { return _moreGameCachedOnStartOnly; }
    public static void setMoreGameCachedOnStartOnly(boolean onStartOnly) { _moreGameCachedOnStartOnly = onStartOnly; }

    public static boolean isAutoCacheInterstitial() { return _autoCacheInterstitial; }
    public static void setAutoCacheInterstitial(boolean autoCache) { _autoCacheInterstitial = autoCache; }

    public static boolean isSupportPortrait() { return _supportPortrait; }
    public static boolean isSupportLandscape() { return _supportLandscape; }
    /**
     * Replaces both flags together. Passing false for both is not rejected and leaves neither
     * orientation marked supported.
     */
    public static void setPossibleOrientation(boolean portrait, boolean landscape) {
        _supportPortrait = portrait;
        _supportLandscape = landscape;
    }

    /**
     * The host app's versionName, or null when it can't be read.
     */
    public static String getAppVersion() {
        try {
            // Throws a NullPointerException if the application context was never set. Only a
            // package that can't be found returns null.
            return _applicationContext.getPackageManager().getPackageInfo(_applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DeviceLog.exception("Couldn't read the app version", e);
            return null;
        }
    }
}
