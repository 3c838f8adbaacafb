/*
 * Keeps one InterstitialData per location key and decides when an interstitial may be shown.
 * setLocationList must run first; calls with keys it did not register return false or null, or do
 * nothing. Only one interstitial may be open at a time. showInterstitial sets the open flag, and
 * InterstitialData.closeInterstitial clears it through setInterstitialClosed. Asking to show a
 * location that is not ready starts caching it instead.
 */
package com.briviria.apcp.Interstitial;

import android.content.Intent;

import com.briviria.apcp.Analytics.AnalyticsManager;
import com.briviria.apcp.properties.ClientProperties;

import java.util.Hashtable;

/**
 * InterstitialManager is the class handle everything with Interstitial
 *
 */
public class InterstitialManager {
	/**
	 * This is a lazy singleton, created under the class lock, since the init thread and the UI
	 * thread both reach it.
	 */
	protected static InterstitialManager mInstance;
	public static synchronized InterstitialManager getInstance() {
		if(mInstance == null)
			mInstance = new InterstitialManager();
		return mInstance;
	}
	
	
	private int mAnimationType;
	public void setAnimationType(int _type){
		mAnimationType = _type;
	}
	public int getAnimationType(){
		return mAnimationType;
	}
	
	private Hashtable<String, InterstitialData> mInterstitialsData;
	
	public void setInterstitialClosed(){
		mInterstitialOpen = false;
	}
	
	/**
	 * Set when the activity is started and cleared only by setInterstitialClosed.
	 */
	private boolean mInterstitialOpen;

	
	public InterstitialManager() {
		mInterstitialsData = new Hashtable<String, InterstitialData>();
		mInterstitialOpen = false;
	}
	
	/**
	 * Each key gets a fresh InterstitialData, replacing any existing entry and its cached state;
	 * when a key repeats, the last entry wins.
	 */
	public void setLocationList(String[] _locationList){
		for(int i = 0; i < _locationList.length; i++){
			mInterstitialsData.put(_locationList[i], new InterstitialData(_locationList[i]));
		}
	}
	
	public boolean isInterstitialCached(String _locationKey){
		return mInterstitialsData.containsKey(_locationKey) ? mInterstitialsData.get(_locationKey).isInterstitialCached() : false;
	}
	
	public InterstitialData getInterstitialDataFromLocationKey(String _locationKey){
		return mInterstitialsData.containsKey(_locationKey) ? mInterstitialsData.get(_locationKey) : null;
	}
	
	/**
	 * Returns true only when it starts the activity. Both checks are needed because image files
	 * can disappear after caching finished. When either fails, a caching pass starts so a later
	 * call can succeed.
	 */
	public boolean showInterstitial(String _locationKey){
		if(mInterstitialOpen){
			return false;
		}else if(mInterstitialsData.containsKey(_locationKey)){
			if(mInterstitialsData.get(_locationKey).isInterstitialCached() && mInterstitialsData.get(_locationKey).checkIsAllImageExists()){
				AnalyticsManager.sendInterstitialViewEvent(ClientProperties.getGameId(), mInterstitialsData.get(_locationKey).interstitialId, mInterstitialsData.get(_locationKey).mLocationKey);
				
				Intent intent = new Intent(ClientProperties.getApplicationContext(), InterstitialActivity.class);
				// NEW_TASK is required when starting it from the application context; the game's
				// activities stay in their task, so closing the interstitial returns to the game.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The activity finds its data by this key.
				intent.putExtra("locationKey", _locationKey);
				ClientProperties.getApplicationContext().startActivity(intent);
				
				mInterstitialOpen = true;
				return true;
			}else{
				mInterstitialsData.get(_locationKey).cacheInterstitial();
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Each call returns at once; the passes run in the background.
	 */
	public void cacheAllInterstitials(){
		for (String key: mInterstitialsData.keySet()) {
			mInterstitialsData.get(key).cacheInterstitial();
		}
	}
	
	public void cacheInterstitial(String _locationKey){
		if(mInterstitialsData.containsKey(_locationKey)){
			mInterstitialsData.get(_locationKey).cacheInterstitial();
		}
	}
	

	
}
