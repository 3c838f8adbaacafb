/*
 * Shows a full-screen grid of promoted games, built from the game list and theme held by the
 * shared MoreGamesManager, with header and close-button images decoded from the theme's file
 * paths. onCreate wires the grid and its click handler, decodes the bitmaps, records the
 * orientation, lays out the images through positionImgs, and then slides the container in. A
 * change to a different orientation runs positionImgs again. The back key and the close button
 * both slide the container out, and the activity finishes only when that animation ends. onDestroy
 * tells the game data that the screen has closed.
 */
package com.briviria.apcp.MoreGames;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.R;
import com.briviria.apcp.device.Device;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.TintableButton;

public class MoreGamesActivity extends Activity{

	private GridView gameListView;
	/**
	 * Orientation that the current layout was built for, so onConfigurationChanged can skip
	 * changes that keep it.
	 */
	private int mOrientation;
	private MoreGameGridViewAdapter mGamesAdapter;
	private RelativeLayout containerLayout;
	private ImageView headerView;
	private TintableButton closeBtn;
	private Bitmap headerPImg, headerLImg;
	private Bitmap closeBtnImg;
	
	/**
	 * Animation durations in milliseconds.
	 */
	final int SLIDE_IN_TIME = 500;
	final int SLIDE_OUT_TIME = 500;
    
	public MoreGamesActivity() {
        super();
		gameListView = null;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFullScreen();
		setContentView(R.layout.activity_more_games);

		gameListView = findViewById(R.id.gridView);

		// The adapter receives the grid view as well, so positionImgs can later hand it the item
		// width and offset.
		mGamesAdapter = new MoreGameGridViewAdapter(this, MoreGamesManager.getInstance().getGameData().gameList, gameListView);
		gameListView.setAdapter(mGamesAdapter);
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position,long id) 		{
				DeviceLog.debug("Position: " + position);
				// The clicked grid position is passed through unchanged as the index into the
				// manager's game list.
				MoreGamesManager.getInstance().openMoreGameItem(position);
			}
		});
		
		containerLayout = findViewById(R.id.moregame_parent);
		gameListView.setBackgroundColor(MoreGamesManager.getInstance().getGameData().gameTheme.contentColor);
				
		
		headerPImg = BitmapFactory.decodeFile(MoreGamesManager.getInstance().getGameData().gameTheme.getHeaderPPath());
		headerLImg = BitmapFactory.decodeFile(MoreGamesManager.getInstance().getGameData().gameTheme.getHeaderLPath());
		
		closeBtnImg = BitmapFactory.decodeFile(MoreGamesManager.getInstance().getGameData().gameTheme.getClosePath());

		headerView = findViewById(R.id.briviria_logo);
		closeBtn = findViewById(R.id.CloseButton);
		closeBtn.setImageBitmap(closeBtnImg);

		// This must be set before positionImgs, because it picks the portrait or landscape layout
		// from it.
		mOrientation = getResources().getConfiguration().orientation;
		positionImgs();
		 
		animateShowIn();
	}

	protected void positionImgs(){

		Bitmap currentBmp;
		int bannerNewWidth;
		float newBannerX;
		// Portrait shows one column, and landscape shows two columns of narrower items.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			currentBmp = headerPImg;
			gameListView.setNumColumns(1);

			bannerNewWidth = (int )(0.85925925f * Device.getScreenWidth());
			// The item is centred. With a 1000 px screen, the width is 859 and the left offset is
			// (1000 - 859) / 2 = 70.5.
			newBannerX = (Device.getScreenWidth() - bannerNewWidth) / 2f;
			
		}else{
			currentBmp = headerLImg;
			gameListView.setNumColumns(2);

			bannerNewWidth = (int )(0.483333333f * Device.getScreenWidth());
			// The leftover width is split into four gaps, one on each side of each column. With
			// 1000 px, the width is 483 and the offset is (1000 - 966) / 4 = 8.5.
			newBannerX = (Device.getScreenWidth() - 2 * bannerNewWidth) / 4f;
			
		}

		headerView.setImageBitmap(currentBmp);
		headerView.getLayoutParams().width = Device.getScreenWidth();

		mGamesAdapter.setListItemWidth(bannerNewWidth, newBannerX);

		// The header is stretched to the screen width, so the close button is scaled by the same
		// factor. A 1080 px screen with a 540 px header gives 2.
		float ratioUI = (float)Device.getScreenWidth() / currentBmp.getWidth();
		// The button's scaled right edge sits half a button width in from the screen's right edge.
		closeBtn.setX(Device.getScreenWidth() - closeBtnImg.getWidth() * 1.5f * ratioUI);
		// This centres the button vertically inside the scaled header. The subtraction and halving
		// use integer division, so (100 - 41) / 2 gives 29, which becomes 58 at ratio 2.
		closeBtn.setY((currentBmp.getHeight() - closeBtnImg.getHeight()) / 2 * ratioUI);
			 

		closeBtn.getLayoutParams().width = (int) (closeBtnImg.getWidth() * ratioUI);
		closeBtn.getLayoutParams().height = (int) (closeBtnImg.getHeight() * ratioUI);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The system UI flags are applied again on each resume, because the system can clear them
		// while the activity is not in front.
		setFullScreen();
	}

	@Override
	public void onBackPressed() {
		// Back does not finish at once. It starts the slide-out, whose end listener calls finish.
		animateShowOut();
	}

	@Override 
	protected void onDestroy()
	{
		MoreGamesManager.getInstance().getGameData().closeMoreGame();
		super.onDestroy();
	}

	protected void animateShowIn(){
		int width = Device.getScreenWidth();
		int height = Device.getScreenHeight();
		TranslateAnimation animation; 
		switch(MoreGamesManager.getInstance().getAnimationType()){
		// Each case starts the container one full screen away and slides it into place. Left
		// and right use the width, and the others use the height.
		case APCPromo.ViewAnimationFromTop: animation = new TranslateAnimation(0, 0, -height, 0);break;//top2bottom
		case APCPromo.ViewAnimationFromLeft: animation = new TranslateAnimation(-width, 0,0,0); break;//left2right
		case APCPromo.ViewAnimationFromRight: animation = new TranslateAnimation(width,0, 0,0);break;//right2left
		default:animation = new TranslateAnimation(0, 0, height,0);break;//bottom2top
		}
		animation.setDuration(SLIDE_IN_TIME);
		containerLayout.startAnimation(animation);

	}

	protected void animateShowOut(){
		int width = Device.getScreenWidth();
		int height = Device.getScreenHeight();
		TranslateAnimation animation;
		switch(MoreGamesManager.getInstance().getAnimationType()){
		case APCPromo.ViewAnimationFromTop:animation = new TranslateAnimation(0, 0, 0, -height); break;//top2bottom
		case APCPromo.ViewAnimationFromLeft:animation = new TranslateAnimation(0, -width, 0, 0);break;//left2right
		case APCPromo.ViewAnimationFromRight:animation = new TranslateAnimation(0, width, 0, 0);break;//right2left
		default:animation = new TranslateAnimation(0, 0, 0, height);break;//bottom2top
		}
		animation.setDuration(SLIDE_OUT_TIME);
		// The view is not held at its end position. Hiding it in onAnimationEnd keeps it from
		// showing again in its original place before finish takes effect.
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				containerLayout.setVisibility(View.GONE);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		containerLayout.startAnimation(animation);
	}

	public void setFullScreen(){
		// IMMERSIVE_STICKY exists only from KitKat on, so older versions hide the status and
		// navigation bars with the plain flags.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	
	public void OnMoreGameCloseClicked(View v){
		DeviceLog.debug("OnMoreGameCloseClicked");
		animateShowOut();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Other configuration changes leave the layout untouched.
		if (newConfig.orientation != mOrientation) {
			mOrientation = newConfig.orientation;
			positionImgs();
		}
	}
}
