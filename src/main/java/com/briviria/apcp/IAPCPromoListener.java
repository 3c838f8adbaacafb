package com.briviria.apcp;

/**
 * Callbacks from the SDK. Those sent through sendToInitListener run on the UI thread. onInitFailed
 * can also be called synchronously from inside initialize on the caller's thread.
 */
public interface IAPCPromoListener {

	/**
	 * Callback for when APCPromo SDK initialization has completed
	 */
	void onInitDone();
	
	/**
	 * Callback for when APCPromo SDK initialization has failed
	 * @param errorMsg The error message describing the failure reason
	 */
	void onInitFailed(String errorMsg);
	
	/**
	 * Callback for when game content has been cached and is ready to show
	 */
	void onMoreGamesCachedReady();
	
	/**
	 * Callback for when game content caching has failed
	 * @param errorMsg The error message describing the failure reason
	 */
	void onMoreGamesCachedError(String errorMsg);
	
	/**
	 * Callback for when game content view has been closed
	 */
	void onMoreGamesClosed();
	
	/**
	 * Callback for when Interstitial has been cached and is ready to show
	 */
	void onInterstitialCachedReady(String _location);
	
	/**
	 * Callback for when Interstitial caching has failed
	 * @param errorMsg The error message describing the failure reason
	 */
	void onInterstitialCachedError(String _location, String errorMsg);
	
	/**
	 * Callback for when Interstitial view has been closed
	 */
	void onInterstitialClosed(String _location);
	
}
