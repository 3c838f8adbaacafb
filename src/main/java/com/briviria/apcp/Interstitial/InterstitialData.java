/*
 * Holds one location's interstitial. A background pass fetches its JSON description, fills the URL
 * and position fields, then asks the image manager for each needed image and records local file
 * paths in a map keyed by location key plus a suffix. mIsCaching, mIsDataCached and mIsCached
 * track how far a pass has got. Every pass ends in sendToInterstitialCacheCallback, which counts
 * failures and notifies the registered listener on the UI thread. Image callbacks may arrive later
 * and finish the pass through checkImageCachedDataDone. Closing resets all state and may start a
 * new pass.
 */
package com.briviria.apcp.Interstitial;

import android.os.AsyncTask;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.Analytics.AnalyticsManager;
import com.briviria.apcp.ImageManager.ICacheThreadListener;
import com.briviria.apcp.ImageManager.ImageCacheResult;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.InterstitialRequestContent;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialData {
	/**
	 * Consecutive failed passes allowed before all cached state is dropped; any success resets the
	 * count.
	 */
	static final int InterstitialRetryCount = 3;
	/**
	 * Suffixes appended to mLocationKey form the image ids, used both as ImageManager ids and as
	 * map keys; for key "main" the close image id is "main_Close".
	 */
	private static String InterstitialImgCloseId =  "_Close";
	private static String InterstitialImgFramePId = "_FrameP";
	private static String InterstitialImgFrameLId = "_FrameL";
	private static String InterstitialImgContentPId = "_ContentP";
	private static String InterstitialImgContentLId = "_ContentL";
	
	public InterstitialPositionData landscapePosition;
	public InterstitialPositionData portraitPosition;

	public String interstitialId ;
	public String closeBtnImgUrl ;
	public String frameImgUrlP ;
	public String frameImgUrlL ;
	public String contentImgUrlP ;
	public String contentImgUrlL ;
	public String actionBtnUrl ;
	public String actionBtnAlternativeUrl ;
	public String mLocationKey;
	
	
	/**
	 * Maps image id to local file path; an empty string marks a download still pending.
	 */
	private Hashtable<String, String> mCachedImages;
	private boolean mIsCached;
	/**
	 * True while a pass is in flight; it blocks a second pass and stops late image callbacks from
	 * reporting after the pass ended.
	 */
	private boolean mIsCaching;
	/**
	 * Set once the JSON fields are parsed, so later passes skip the request and only fetch images.
	 */
	private boolean mIsDataCached;
	private int mCacheCount;
	
	public boolean isInterstitialCached(){
		return mIsCached;
	}
		
	/**
	 * A call while a pass is running does nothing; otherwise the work runs on AsyncTask's
	 * executor, off the calling thread.
	 */
	public void cacheInterstitial() {
		if (!mIsCaching) {
			mIsCaching = true;
			AsyncTask.execute(new Runnable() {
			    @Override
			    public void run() {
			    	// Three routes: request the JSON when nothing is parsed yet, fetch images when
			    	// data is parsed but images are not all cached, or report success at once when
			    	// everything is cached.
			    	if(!mIsDataCached){
			    		try {
			    			InterstitialRequestContent _request = new InterstitialRequestContent(SdkProperties.getInterstitialUrl(), mLocationKey);
			    			_request.makeRequest();
			    			// A null error message counts as success; setInterstitialData then
			    			// carries the pass into image caching on this same background thread.
			    			if(_request.getErrorMessage() == null){
			    				setInterstitialData(_request.getData());
			    			}else{
			    				sendToInterstitialCacheCallback(false, _request.getErrorMessage());
			    			}
			    		}catch (Exception e) {
			    			sendToInterstitialCacheCallback(false, e.getMessage());
						}
			    	}else{
			    		if(!mIsCached){
			    			cacheImages();
			    		}else{
			    			sendToInterstitialCacheCallback(true, null);
			    		}
			    	}
			    }
			});
		}
	}
	
	/**
	 * Clearing mIsCaching lets a new pass start and silences pending image callbacks. On the third
	 * consecutive failure cleanUpCache also drops the parsed data, so the next pass requests the
	 * JSON again; counts 1 and 2 keep the data, count 3 wipes it and resets the count to 0.
	 */
	private void sendToInterstitialCacheCallback(boolean result, String error) {
		mIsCaching = false;
		mIsCached = result;
		if (result) {
			mCacheCount = 0;
		} else {
			mCacheCount++;
			if (mCacheCount == InterstitialRetryCount) {
				cleanUpCache();
			}
		}
		
		DeviceLog.debug("sendToInterstitialCacheCallback, Result: " + result + ", error: " + error);
		
		if (APCPromo.getListener() != null) {
			// Values are copied into finals for the UI-thread runnable; the listener itself is
			// looked up again when the runnable runs.
			final String finalLocationKey = mLocationKey;
			final boolean finalResult = result;
			final String finalError = error;
			Utilities.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (finalResult) {
						APCPromo.getListener().onInterstitialCachedReady(finalLocationKey);
					} else {
						APCPromo.getListener().onInterstitialCachedError(finalLocationKey, finalError);
					}
				}
			});
		}
	}
	
	/**
	 * id, closeBtnImgUrl and both position objects are required, and getString throws if any is
	 * absent, failing the pass. The other URLs are optional and keep their previous value when
	 * missing. The position values are read as strings and parsed again into JSON objects.
	 */
	private void setInterstitialData(JSONObject interstitialJson){
		try {
			interstitialId	= interstitialJson.getString("id");
			closeBtnImgUrl = interstitialJson.getString("closeBtnImgUrl");
			if(interstitialJson.has("frameImgUrlP"))
				frameImgUrlP = interstitialJson.getString("frameImgUrlP");
			if(interstitialJson.has("frameImgUrlL"))
				frameImgUrlL = interstitialJson.getString("frameImgUrlL");
			if(interstitialJson.has("contentImgUrlP"))
				contentImgUrlP = interstitialJson.getString("contentImgUrlP");
			if(interstitialJson.has("contentImgUrlL"))
				contentImgUrlL = interstitialJson.getString("contentImgUrlL");
			if(interstitialJson.has("actionBtnUrl"))
				actionBtnUrl = interstitialJson.getString("actionBtnUrl");
			if(interstitialJson.has("actionBtnAlternativeUrl"))
				actionBtnAlternativeUrl = interstitialJson.getString("actionBtnAlternativeUrl");
			
			
			landscapePosition = InterstitialPositionData.initWithJSonObject(new JSONObject(interstitialJson.getString("landscapePosition")));
			portraitPosition = InterstitialPositionData.initWithJSonObject(new JSONObject(interstitialJson.getString("portraitPosition")));
			
			
			// Set only after every required field parsed, so a failure above makes the next pass
			// request the JSON again.
			mIsDataCached = true;
			cacheImages();
		} catch (Exception e) {
			sendToInterstitialCacheCallback(false, e.getMessage());
		}
	}
	
	/**
	 * The map must exist before cleanUpCache clears it.
	 */
	public InterstitialData(String locationKey) {
		mLocationKey = locationKey;
		mCachedImages = new Hashtable<String, String>();
		cleanUpCache();
	}
	
	public void cleanUpCache() {
		mIsCaching = false;
		mIsDataCached = false;
		mIsCached = false;
		mCacheCount = 0;
		mCachedImages.clear();
	}
	
	/**
	 * Returns true only when at least one image is recorded and every recorded path names an
	 * existing file; an empty map returns false, so a pass that has recorded nothing cannot count
	 * as finished.
	 */
	public boolean checkIsAllImageExists() {
		if (mCachedImages.size()  == 0) {
			return false;
		}

		for (String key : mCachedImages.keySet()) {
			if (mCachedImages.get(key) == "") {
				return false;
			}

			File imgFile = new File(mCachedImages.get(key));

			if (!imgFile.exists()) {
				return false;
			}
		}

		return true;
	}
	
	
	/**
	 * The click is logged first; actionBtnAlternativeUrl is tried only when opening actionBtnUrl
	 * reports failure.
	 */
	public void clickOnInterstitial(){
		AnalyticsManager.sendInterstitialClickEvent(ClientProperties.getGameId(), interstitialId, mLocationKey);
		if(!Utilities.openUrl(actionBtnUrl)){
			Utilities.openUrl(actionBtnAlternativeUrl);
		}
	}

	/**
	 * The listener hears of the close, then the manager's open flag clears so another interstitial
	 * may show, and state is reset before any new pass, which starts again with the JSON request.
	 */
	public void closeInterstitial(){
		if (APCPromo.getListener() != null) {
			APCPromo.getListener().onInterstitialClosed(mLocationKey);
		}
		InterstitialManager.getInstance().setInterstitialClosed();
		cleanUpCache();
		if(ClientProperties.isAutoCacheInterstitial())
			cacheInterstitial();
	}
	
	
	// Cache
	private void cacheImages() {
		// Images are requested in a fixed order: portrait frame and content, landscape frame and
		// content, then close, each orientation only when supported. The first request that fails
		// stops the walk because it has already ended the pass. Ids already in the map are
		// skipped, so a retry requests only what is missing.
		if(ClientProperties.isSupportPortrait()){
			if(!cacheImageFromImageManager(mLocationKey + InterstitialImgFramePId, frameImgUrlP, getFrameImgPName())){
				return;
			}
			if(!cacheImageFromImageManager(mLocationKey + InterstitialImgContentPId, contentImgUrlP, getContentImgPName())){
				return;
			}
		}
		
		if(ClientProperties.isSupportLandscape()){
			if(!cacheImageFromImageManager(mLocationKey + InterstitialImgFrameLId, frameImgUrlL, getFrameImgLName())){
				return;
			}
			if(!cacheImageFromImageManager(mLocationKey + InterstitialImgContentLId, contentImgUrlL, getContentImgLName())){
				return;
			}
		}
		
		if(!cacheImageFromImageManager(mLocationKey + InterstitialImgCloseId, closeBtnImgUrl, getCloseBtnImgName())){
			return;
		}
		
		// Covers the case where every image was already on disk and no callback will come.
		checkImageCachedDataDone();
		
	}

	/**
	 * Returns false only when the image cannot be requested, because of a null cache name (its URL
	 * is missing) or an exception; both end the pass as failed. An id already in the map, pending
	 * or done, is left alone and returns true.
	 */
	private boolean cacheImageFromImageManager(String imageId, String sourceUrl, String localCacheName) {
		boolean result = true;
		if (!mCachedImages.containsKey(imageId))
		{
			if (localCacheName == null){
				DeviceLog.debug("cacheImageFromImageManager Name Null for ImageId: " + imageId + ", source Url: " + sourceUrl);
				result = false;
				sendToInterstitialCacheCallback(false, sourceUrl);
			}else{
				ICacheThreadListener imageListener = new ICacheThreadListener() {
					@Override
					public void onImageProgress(String imageId, String imageUrl, long progress,
							long total) {
					}
	
					@Override
					public void onImageDone(String imageId, ImageCacheResult success,
							String filePathName) {
						// Can arrive after the pass has ended; checkImageCachedDataDone then does
						// nothing because mIsCaching is false.
						if (success == ImageCacheResult.SUCCESS) {
							mCachedImages.put(imageId, filePathName);
							checkImageCachedDataDone();
						} else {
							DeviceLog.debug("onImageDone Fail for ImageId: " + imageId);
							// The placeholder goes, so a later pass requests the image again. Only
							// the first failure of a pass is reported.
							mCachedImages.remove(imageId);
							if (mIsCaching) {
								sendToInterstitialCacheCallback(false, filePathName);
							}
						}
					}
				};
	
				try {
					// The "" placeholder is stored before the request, so a download that ends at
					// once replaces it. It keeps checkIsAllImageExists false until onImageDone does.
					mCachedImages.put(imageId, "");
					String filePath = ImageManager.getInstance().findImageOperation(imageId, sourceUrl, localCacheName, imageListener);
					// A null path means a download has been started: file not existed, waiting for
					// callback.
					if (filePath != null) {
						// add existed file into map.
						mCachedImages.put(imageId, filePath);
					}
				} catch (JSONException e) {
					DeviceLog.exception("cacheImageFromImageManager::" + imageId, e);
					mCachedImages.remove(imageId);
					result = false;
					sendToInterstitialCacheCallback(false, imageId + "=> Exception: " + e.getMessage());
				} catch (Exception e) {
					DeviceLog.exception("cacheImageFromImageManager::" + imageId, e);
					mCachedImages.remove(imageId);
					result = false;
					sendToInterstitialCacheCallback(false, imageId + "=> Exception: " + e.getMessage());
				}
			}
		}
		return result;
	}
	
	/**
	 * While images are still pending this returns quietly, and each later successful onImageDone
	 * call checks again.
	 */
	private void checkImageCachedDataDone() {
		if (!mIsCaching) {
			return;
		}
		// Check files exist
		if (!checkIsAllImageExists()) {
			return;
		}

		sendToInterstitialCacheCallback(true, null);
	}
	
	
	/**
	 * The cache file name is the last path segment of the URL, so "a/b/close.png" gives
	 * "close.png"; null when the URL is null.
	 */
	private String getCloseBtnImgName(){
		if(closeBtnImgUrl != null){
			try {
				String[] split = closeBtnImgUrl.split("/");
				return split[split.length-1];
			} catch (Exception e) {
				DeviceLog.exception("getCloseBtnImgName Error", e);
			}
		}
		return null;
	}
	/**
	 * Same last-segment rule, applied to the portrait frame URL.
	 */
	private String getFrameImgPName(){
		if(frameImgUrlP != null){
			try {
				String[] split = frameImgUrlP.split("/");
				return split[split.length-1];
			} catch (Exception e) {
				DeviceLog.exception("getFrameImgPName Error", e);
			}
		}
		return null;
	}
	
	/**
	 * Same rule for the landscape frame URL.
	 */
	private String getFrameImgLName(){
		if(frameImgUrlL != null){
			try {
				String[] split = frameImgUrlL.split("/");
				return split[split.length-1];
			} catch (Exception e) {
				DeviceLog.exception("getFrameImgLName Error", e);
			}
		}
		return null;
	}
	
	/**
	 * Same rule for the portrait content URL.
	 */
	private String getContentImgPName(){
		if(contentImgUrlP != null){
			try {
				String[] split = contentImgUrlP.split("/");
				return split[split.length-1];
			} catch (Exception e) {
				DeviceLog.exception("getContentImgPName Error", e);
			}
		}
		return null;
	}
	
	/**
	 * Same rule for the landscape content URL.
	 */
	private String getContentImgLName(){
		if(contentImgUrlL != null){
			try {
				String[] split = contentImgUrlL.split("/");
				return split[split.length-1];
			} catch (Exception e) {
				DeviceLog.exception("getContentImgLName Error", e);
			}
		}
		return null;
	}
	
	/**
	 * These path getters return null when an image was never requested and an empty string while
	 * its download is pending.
	 */
	public String getClosePath(){
		return mCachedImages.containsKey(mLocationKey + InterstitialImgCloseId) ? mCachedImages.get(mLocationKey + InterstitialImgCloseId) : null;
	}
	public String getFramePPath(){
		return mCachedImages.containsKey(mLocationKey + InterstitialImgFramePId) ? mCachedImages.get(mLocationKey + InterstitialImgFramePId) : null;
	}
	public String getFrameLPath(){
		return mCachedImages.containsKey(mLocationKey + InterstitialImgFrameLId) ? mCachedImages.get(mLocationKey + InterstitialImgFrameLId) : null;
	}
	public String getContentPPath(){
		return mCachedImages.containsKey(mLocationKey + InterstitialImgContentPId) ? mCachedImages.get(mLocationKey + InterstitialImgContentPId) : null;
	}
	public String getContentLPath(){
		return mCachedImages.containsKey(mLocationKey + InterstitialImgContentLId) ? mCachedImages.get(mLocationKey + InterstitialImgContentLId) : null;
	}
	

}
