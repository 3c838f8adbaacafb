/*
 * Keeps one shared instance that owns the more-games data, the animation type the activity reads
 * for its slide in and out, and an open flag. showMoreGames launches the activity only while the
 * flag is clear and then sets it. Only setMoreGameClosed clears it again, so a second launch is
 * ignored until that is called.
 */
package com.briviria.apcp.MoreGames;

import android.content.Intent;

import com.briviria.apcp.properties.ClientProperties;

public class MoreGamesManager {

	protected static MoreGamesManager mInstance;
	
	// 0-normal, 1 - top down 2-left right 3-right left
	private int mAnimationType;
	private MoreGameData mGameData=new MoreGameData();
	/**
	 * Guards showMoreGames against starting a second activity while one is shown.
	 */
	private boolean mIsActivityOpen=false;
	
	
	/**
	 * The instance is created lazily under the class lock, and the same instance is shared by the
	 * activity and the init thread.
	 */
	public static synchronized MoreGamesManager getInstance(){
		if(mInstance==null)mInstance= new MoreGamesManager();
		return mInstance;
	}
	
	
	public void setAnimationType(int _aniType){
		mAnimationType = _aniType;
	}
	
	public void setMoreGameClosed(){
		mIsActivityOpen = false;
	}
	
	public int getAnimationType(){
		return mAnimationType;
	}
	
	public MoreGameData getGameData(){
		return mGameData;
	}
	
	public boolean isMoreGameCached(){
		return mGameData.isCached();
	}
	
	public void showMoreGames(){
		if(mIsActivityOpen) return;
		mIsActivityOpen = true;
    	
		Intent appIntent = new Intent(ClientProperties.getApplicationContext(), MoreGamesActivity.class);
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an activity.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The data is told the screen is opening before the activity is started.
		mGameData.openMoreGame();
		ClientProperties.getApplicationContext().startActivity(appIntent); 
	}
	
	public void cacheMoreGames(){
		mGameData.cacheMoreGame();
	}
	
	public void openMoreGameItem(int position){
		if(mGameData != null && mGameData.gameList.length >= position)
			mGameData.clickOnMoreGameItem(position);
	}
}
