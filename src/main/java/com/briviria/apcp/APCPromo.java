/*
 * Static entry point of the promotion SDK: initialize validates the game ID and activity, stores
 * them with the listener in ClientProperties, runs an environment check and then starts
 * InitializeThread. Later calls to cache or show More Games and interstitials forward to the
 * MoreGamesManager and InterstitialManager singletons, but only once SdkProperties reports the SDK
 * initialized. Settings such as orientation, auto-cache, custom ID and language pass straight into
 * ClientProperties. Init results reach the listener on the UI thread through sendToInitListener.
 */
package com.briviria.apcp;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.briviria.apcp.Interstitial.InterstitialManager;
import com.briviria.apcp.MoreGames.MoreGamesManager;
import com.briviria.apcp.configuration.EnvironmentCheck;
import com.briviria.apcp.configuration.InitializeThread;
import com.briviria.apcp.device.Device;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

/**
 * All members are static, so the two flags below are shared by every caller in the process.
 */
public final class APCPromo {

	/** Debug Mode Flag */
	private static boolean _debugMode = false;
	/** 配置API初始化标志 */
	private static boolean _configurationInitialized = false;
	
    /**
     * Animation codes taken by setMoreGameAnimationType and setInterstitialAnimationType.
     */
    public static final int ViewAnimationFromBottom = 0;
    public static final int ViewAnimationFromTop = 1;
    public static final int ViewAnimationFromLeft = 2;
    public static final int ViewAnimationFromRight = 3;
    
	/**
	 * Production-mode overload, the same as passing testMode false.
	 */
	public static void initialize(Activity activity, String gameId, IAPCPromoListener listener) {
		initialize(activity, gameId, listener, false);
	}
	
	public static void initialize(Activity activity, String gameId, IAPCPromoListener listener, boolean testMode) {
		DeviceLog.entered();
		
		// The flag is set before the argument checks, and cleared again when a check fails, so only
		// a call after one that passed them fails with "INITIALIZED_ALREADY_CALLED".
		if (_configurationInitialized) {
			if (listener != null) {
				// Returns before storing anything, so this call's game ID, activity and listener
				// are not applied.
				listener.onInitFailed("INITIALIZED_ALREADY_CALLED");
			}
			return;
		} else {
			_configurationInitialized = true;
		}
		
		// A null or empty game ID is rejected before the activity is looked at, so a call with
		// both bad reports only "Invalid Game Id".
		if (gameId == null || gameId.length() == 0) {
			_configurationInitialized = false;
			DeviceLog.error("Error while initializing APCPromo: empty game ID, halting Unity Ads init");
			if (listener != null) {
				listener.onInitFailed("Invalid Game Id");
			}
			return;
		} else if (activity == null) {
			_configurationInitialized = false;
			DeviceLog.error("Error while initializing APCPromo: null activity, halting Unity Ads init");
			if (listener != null) {
				listener.onInitFailed("Invalid Activity");
			}
			return;
		}
		
		if (testMode) {
			DeviceLog.info("Initializing APCPromo " + SdkProperties.getVersionName() +
					" (" + SdkProperties.getVersionCode() + ") with game id " + gameId + " in test mode");
		} else {
			DeviceLog.info("Initializing APCPromo " + SdkProperties.getVersionName() +
					" (" + SdkProperties.getVersionCode() + ") with game id " + gameId + " in production mode");
		}
		
		// Here testMode only sets the debug flag and log level; the test-server setting is false
		// in both modes.
		setDebugMode(testMode);
		// Listener, game ID, activity and application context are stored before the environment
		// check, so they remain set even when that check fails.
		setListener(listener);
		ClientProperties.setGameId(gameId);
		ClientProperties.setActivity(activity);
		ClientProperties.setApplicationContext(activity.getApplicationContext());
		SdkProperties.setTestServer(false);
		
		if (EnvironmentCheck.isEnvironmentOk()) {
			DeviceLog.info("APCPromo environment check OK");
			InitializeThread.initialize();
		} else {
			DeviceLog.error("Error during APCPromo environment check, halting APCPromo init");
			// Clearing the flag lets a later initialize call run again; this failure goes through
			// sendToInitListener, so it reaches the listener on the UI thread, unlike the argument
			// failures above, which call it directly.
			_configurationInitialized = false;
			sendToInitListener(false, "Environment Check Fail");
		}
	}
	
	/**
	 * 	設定螢幕方向組合
	 * @param _isPortrait TRUE - 直display, FALSE - no
	 * @param _isLandscape TRUE - H-display， FALSE - no
	 */
	public static void setScreenOrientation(boolean _isPortrait, boolean _isLandscape) {
		ClientProperties.setPossibleOrientation(_isPortrait, _isLandscape);
	}
	
	/**
	 * 	設定MoreGamesActivity的動畫類型
	 * @param type ViewAnimationFrom* 常數
	 */
	public static void setMoreGameAnimationType(int type) {
		MoreGamesManager.getInstance().setAnimationType(type);
	}

	/**
	 * 	設定InterstitialActivity的動畫類型
	 * @param type ViewAnimationFrom* 常數
	 */
	public static void setInterstitialAnimationType(int type) {
		InterstitialManager.getInstance().setAnimationType(type);
	}	
	/**
	 * APCPromo是否已經初始化
	 * @return true: 已初始化, false: 未初始化
	 */
	public static boolean isInitialized() {
		// Reads SdkProperties rather than _configurationInitialized, which this class does not use
		// for this; a true result here is what the cache and show methods require, so they do
		// nothing until it turns true.
		return SdkProperties.isInitialized();
	}
	
	/**
	 * 設定APCPromo API事件監聽
	 * @param listener IAPCPromoListener
	 */
	public static void setListener(IAPCPromoListener listener) {
		ClientProperties.setListener(listener);
	}
	
	/**
	 * 取得APCPromo API事件監聽
	 * @return Current IAPCPromoListener
	 */
	public static IAPCPromoListener getListener() {
		return ClientProperties.getListener();
	}
	
	/**
	 * APCPromo是否支援目前的Android版本
	 * @return true: API >= 9, false: API < 9
	 */
	public static boolean isSupported() {
		// Gingerbread is API level 9.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
	
	/**
	 * 取得目前的APCPromo版本號碼
	 * @return The version
	 */
	public static String getVersion() {
		return SdkProperties.getVersionName();
	}
	
	/**
	 * 取得DeepLink Data
	 */
	public static String getDeepLinkData() {
		return ClientProperties.getDeepLinkData();
	}
	
	public static void removeDeepLinkData() {
		// Clears by storing an empty string, not null.
		ClientProperties.setDeepLinkData("");
	}
	
	/**
	 * 設定DebugMode
	 */
	public static void setDebugMode(boolean debugMode) {
		_debugMode = debugMode;
		// Logged with android.util.Log directly, so this line does not depend on the DeviceLog
		// level set just below.
		Log.d("APCPromo", "debug Mode: " + _debugMode);
		if (debugMode) {
			DeviceLog.setLogLevel(8);
		} else {
			DeviceLog.setLogLevel(Log.INFO);
		}
	}
	
	/**
	 * 取得目前的DebugMode
	 */
	public static boolean getDebugMode() {
		return _debugMode;
	}
	
	/**
	 * 設定MoreGames是否僅僅在應用程式開啟時，才Cache一次。
	 * @param isOnStartOnly
	 */
	public static void setAutoCacheMoreGameOnStartOnly(boolean isOnStartOnly) {
		ClientProperties.setMoreGameCachedOnStartOnly(isOnStartOnly);
	}
	
	/**
	 * 設定MoreGames是否自動Cache
	 * @param autoCache
	 */
	public static void setAutoCacheMoreGame(boolean autoCache) {
		ClientProperties.setAutoCacheMoreGame(autoCache);
	}
	
	/**
	 * 確認MoreGames是否可Pop出
	 * @return true : Ready, false : not ready
	 */
	public static boolean isMoreGameReady() {
		return MoreGamesManager.getInstance().isMoreGameCached();
	}

	/**
	 * 緩存MoreGameActivity，準備Pop Out給使用者看
	 */
	public static void cacheMoreGames() {
		if (isInitialized()) {
			// Skips the request when content is already cached, so repeated calls do not ask the
			// manager to cache again.
			if (!MoreGamesManager.getInstance().isMoreGameCached()) {
				MoreGamesManager.getInstance().cacheMoreGames();
			}
		}
	}
	
	/**
	 * 顯示MoreGames, 若尚未Cache，會直接呼叫cacheMoreGames;成功呼叫顯示，會返回true,其他則為
	 * false
	 * @return true : Pop Out, false : Fail Call
	 */
	public static boolean showMoreGames() {
		// Example: the first call after init with nothing cached starts caching and returns false;
		// once isMoreGameReady is true, the next call shows the view and returns true. Before init
		// it returns false and starts nothing.
		boolean result = false;
		
		if (isInitialized()) {
			if (MoreGamesManager.getInstance().isMoreGameCached()) {
				MoreGamesManager.getInstance().showMoreGames();
				result = true;
			} else {
				MoreGamesManager.getInstance().cacheMoreGames();
			}
		}
		
		return result;
	}
	
	/**
	 * 設定Interstitial是否自動Cache
	 * @param autoCache
	 */
	public static void setAutoCacheInterstitial(boolean autoCache) {
		ClientProperties.setAutoCacheInterstitial(autoCache);
	}
	
	/**
	 * 設定Interstitial可顯示Location列表
	 * @param locationList
	 */
	public static void setInterstitialLocationList(String[] locationList) {
		InterstitialManager.getInstance().setLocationList(locationList);
	}
	
	/**
	 * 確認Interstitial是否已經Cache，可顯示
	 * @param location
	 * @return true : ready, false : not ready
	 */
	public static boolean isInterstitialReady(String location) {
		// Unlike the cache and show methods, this asks the manager without checking isInitialized.
		return InterstitialManager.getInstance().isInterstitialCached(location);
	}
	
	/**
	 * 等待某個Interstitial被Cache
	 * @param location
	 */
	public static void cacheInterstitial(String location) {
		if (isInitialized()) {
			// Before initialization the request is dropped silently, with no listener callback
			// from this method.
			InterstitialManager.getInstance().cacheInterstitial(location);
		}
	}
	
	/**
	 * 等待所有Interstitial被Cache
	 */
	public static void cacheAllInterstitials() {
		if (isInitialized()) {
			InterstitialManager.getInstance().cacheAllInterstitials();
		}
	}
	
	/**
	 * 顯示某個Interstitial
	 * @param location
	 * @return true : 顯示, false : 未初始化或無法顯示
	 */
	public static boolean showInterstitial(String location) {
		if (!isInitialized()) {
			return false;
		}
		// A false here comes from the manager, separate from the not-initialized false above.
		return InterstitialManager.getInstance().showInterstitial(location);
	}

	/**
	 * 設定CustomId
	 * @param _id
	 */
	public static void setCustomId(String _id) {
		ClientProperties.setCustomId(_id);
	}
	
	/**
	 * 設定CustomLang Id
	 * @param _lang
	 */
	public static void setCustomLang(String _lang) {
		ClientProperties.setCustomLang(_lang);
	}
	
	/**
	 * Send to initialize listener
	 * @param success
	 * @param errorMsg
	 */
	public static void sendToInitListener(final boolean success, final String errorMsg) {
		// The null check runs on the calling thread, while the callback is posted to the UI thread
		// and fetches the listener again when it runs, so a listener replaced in between is the
		// one called.
		if (getListener() != null) {
			Utilities.runOnUiThread(new Runnable() {
				public void run() {
					if (success) {
						// On success the advertising tracking ID is logged at debug level before
						// onInitDone.
						DeviceLog.debug("Device ID: " + Device.getAdvertisingTrackingId());
						getListener().onInitDone();
					} else {
						getListener().onInitFailed(errorMsg);
					}
				}
			});
		}
	}
	

}
