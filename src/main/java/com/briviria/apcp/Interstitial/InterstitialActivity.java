/*
 * Shows an interstitial as a full-screen activity. onCreate takes the InterstitialData for the
 * "locationKey" extra, decodes its close, frame and content bitmaps, lays the views out and slides
 * the container in. Layout scales every element by one ratio, screen height over the frame's
 * design height. The frame and frame button are centred on the screen, while the close image and
 * content are centred on the frame, so the frame must be placed first. Back and the close button
 * slide the view out before closing; OnInterstitialsClicked closes at once and reports a click.
 */
package com.briviria.apcp.Interstitial;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.R;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;

public class InterstitialActivity extends Activity {
	protected int mOrientation;
	protected int mScreenWidth;
	protected int mScreenHeight;
	/**
	 * Screen height divided by the design frame height, set in startLayoutTheActivity; e.g. a 1920
	 * px high screen and a 1280 high frame give 1.5. Every size and offset is multiplied by it.
	 */
	protected float mFrameScaleRatio;
	protected InterstitialData mData;
	/**
	 * Portrait or landscape position data, chosen by mOrientation on each layout pass; the
	 * position methods read only this.
	 */
	protected InterstitialPositionData mPositionData;
	
	// Interstitial Image UI Data.
	protected Bitmap mCloseImg;
	/**
	 * The landscape and portrait bitmaps are decoded only for the orientations ClientProperties
	 * supports, and the others stay null.
	 */
	protected Bitmap mFrameImgL;
	protected Bitmap mFrameImgP;
	protected Bitmap mContentImgL;
	protected Bitmap mContentImgP;
	
	// Interstitial UI Elements.
	protected ImageView frameBg;
	protected ImageView content;
	protected ImageView frameButton;
	protected ImageButton closeBtn;
	protected ImageView closeBtnImg;
	protected ImageView mask;
	protected RelativeLayout containerLayout;
	
	// Interstitial Animation Speed.
	final int SLIDE_IN_TIME = 500;
	final int SLIDE_OUT_TIME = 500;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setFullScreen();
        // Get location key
        Bundle extras = getIntent().getExtras();
        // mData must be set here, before the bitmap loading and layout that read it.
        String _locationKey = extras.getString("locationKey");
        mData = InterstitialManager.getInstance().getInterstitialDataFromLocationKey(_locationKey);
        
        // The views are looked up only after setContentView has inflated the layout that holds
        // them.
        setContentView(R.layout.activity_interstitival_view);

		frameBg = findViewById(R.id.FrameImg);
		content = findViewById(R.id.ContentImg);
		frameButton = findViewById(R.id.FrameButton);
		mask = findViewById(R.id.Mask);
		closeBtn = findViewById(R.id.CloseButton);
		closeBtnImg = findViewById(R.id.CloseButtonImage);
		containerLayout = findViewById(R.id.interstitial_parent);

        // Init
		loadImagesIntoBitmaps();
		// The starting orientation is recorded so layout picks the matching bitmaps, and
		// onConfigurationChanged can tell a real rotation.
		mOrientation = getResources().getConfiguration().orientation;
		// false here means the close image bitmap is set now; rotations pass true and keep it.
		startLayoutTheActivity(false);

		// start animation
		animateShowIn();
    }

    
    /**
     * Animate the UI Activity slide in.
     */
    protected void animateShowIn() {
		TranslateAnimation animation;
		// Pivot animation
		switch (InterstitialManager.getInstance().getAnimationType()) {
			// It slides in from the top, the left or the right as set, and from the bottom for any
			// other value.
			case APCPromo.ViewAnimationFromTop:
				// These offsets use mScreenWidth and mScreenHeight, so layout must run first; on a
				// 1920 px high screen this starts 1920 px above and ends at 0.
				animation = new TranslateAnimation(0, 0, -mScreenHeight, 0); // move to down from top of the screen
				break;
			case APCPromo.ViewAnimationFromLeft:
				animation = new TranslateAnimation(-mScreenWidth, 0, 0, 0); // move to right from left of the screen
				break;
			case APCPromo.ViewAnimationFromRight:
				animation = new TranslateAnimation(mScreenWidth, 0, 0, 0); // move to left from right of the screen
				break;
			default:
				animation = new TranslateAnimation(0, 0, mScreenHeight, 0); // move to top from down of the screen
				break;
		}
		animation.setDuration(SLIDE_IN_TIME);
		containerLayout.startAnimation(animation);
	}
    
    /**
     * Animate the UI Activity slide out.
     */
    protected void animateShowOut() {
    	TranslateAnimation animation;
		// Pivot animation
		switch (InterstitialManager.getInstance().getAnimationType()) {
			case APCPromo.ViewAnimationFromTop:
				// Each slide out ends where the matching slide in began, so the view leaves the
				// way it came.
				animation = new TranslateAnimation(0, 0, 0, -mScreenHeight); 
				break;
			case APCPromo.ViewAnimationFromLeft:
				animation = new TranslateAnimation(0, -mScreenWidth, 0, 0);
				break;
			case APCPromo.ViewAnimationFromRight:
				animation = new TranslateAnimation(0, mScreenWidth, 0, 0);
				break;
			default:
				animation = new TranslateAnimation(0, 0, 0, mScreenHeight);
				break;
		}
	
		// hide mask and close once the slide out ends
		animation.setDuration(SLIDE_OUT_TIME);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The views are hidden because a TranslateAnimation does not keep its end
				// position, and the container would otherwise snap back before the activity
				// closes.
				containerLayout.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
				closeInterstitial(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		containerLayout.startAnimation(animation);
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	setFullScreen();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only an orientation change triggers a new layout; other configuration changes leave the
		// views as they are.
		if(newConfig.orientation != mOrientation) {
			mOrientation = newConfig.orientation;
			startLayoutTheActivity(true);
		}
	}
    
    @Override
    public void onBackPressed() {
		animateShowOut();
    }
    
    /**
     * Close the interstitial activity, and send back the result to its parent.
     */
    protected void closeInterstitial(boolean _isClick) {
    	DeviceLog.debug("closeInterstitial isClick: " + _isClick);
    	// A tap during the slide out has closed it already; the slide out's end must not again.
    	if (isFinishing()) {
    		return;
    	}
    	if (_isClick) {
    		// The click is reported before the close, so mData sees both, in that order.
    		mData.clickOnInterstitial();
    	}
		mData.closeInterstitial();
		// super.onBackPressed() finishes the activity without the overridden onBackPressed, which
		// would start the slide out again. overridePendingTransition(0, 0) removes the system exit
		// animation.
		super.onBackPressed();
		overridePendingTransition(0, 0);
    }
    
    /**
     * Set fullscreen layout.
     */
    @SuppressWarnings("deprecation")
	public void setFullScreen(){
    	// Below SDK 19 immersive sticky mode is unavailable, so the bars are only hidden.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
    		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the navigation bar in sticky immersive mode.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    
    /*****************************************
     * UI Handler
     ****************************************/
    /**
     * Close Button Clicked
     * @param v clicked view
     */
    public void OnCloseButtonClicked(View v) {
    	animateShowOut();
    }
    
    /**
     * Interstitial Clicked (Frame, Content, FrameButton, Mask)
     * @param v clicked view
     */
    public void OnInterstitialsClicked(View v) {
    	// Closes without the slide out and counts the tap as a click.
    	closeInterstitial(true);
    }
    
    
    /**********************************************************
     * Platform Utility
     **********************************************************/
    private void loadImagesIntoBitmaps() {
    	// Close Image
    	mCloseImg = BitmapFactory.decodeFile(mData.getClosePath());
    	// Frame Image and Content Image
		if (ClientProperties.isSupportLandscape()) {
			mFrameImgL = BitmapFactory.decodeFile(mData.getFrameLPath());
			mContentImgL = BitmapFactory.decodeFile(mData.getContentLPath());
		}
		if (ClientProperties.isSupportPortrait()) {
			mContentImgP = BitmapFactory.decodeFile(mData.getContentPPath());
			mFrameImgP = BitmapFactory.decodeFile(mData.getFramePPath());
		}
    }
    
    private void startLayoutTheActivity(boolean _isRotate) {
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	mScreenWidth = displayMetrics.widthPixels;
    	mScreenHeight = displayMetrics.heightPixels;
    	
    	if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
	    	frameBg.setImageBitmap(mFrameImgP);
			content.setImageBitmap(mContentImgP);
			
			mPositionData = mData.portraitPosition;
    	} else {
    		frameBg.setImageBitmap(mFrameImgL);
			content.setImageBitmap(mContentImgL);
			
			mPositionData = mData.landscapePosition;
    	}
    	// Scaling by height keeps the frame's full height on screen, but its width may overflow or
    	// fall short; e.g. a 800x1280 frame on a 1080x1920 screen scales to 1200x1920.
    	mFrameScaleRatio = (float)mScreenHeight / mPositionData.frameSize.height();
    	DeviceLog.debug("ScreenWidth: " + mScreenWidth + ", ScreenHeight: " + mScreenHeight + ", FrameScaleRatio: " + mFrameScaleRatio + ", Frame Height: " + frameBg.getLayoutParams().height);
    	DeviceLog.debug("PositionData: " + mPositionData);
    	
    	// The close image keeps the same bitmap in both orientations, so it is set only on the
    	// first layout.
    	if (!_isRotate) { closeBtnImg.setImageBitmap(mCloseImg); }
    	
    	// Position the frame to the center.
    	positionTheFrame();
    	positionFrameButton();
    	positionTheCloseBtn();
    	positionTheContent();
    }
    
    private void positionTheFrame() {
    	// The int casts cut off fractions, so scaled sizes can be up to one pixel smaller.
    	int newImgWidth = (int)(mFrameScaleRatio * mPositionData.frameSize.width());
    	int newImgHeight = (int)(mFrameScaleRatio * mPositionData.frameSize.height());
    	
    	frameBg.getLayoutParams().height = newImgHeight;
    	frameBg.getLayoutParams().width = newImgWidth;
    	
    	// The frame is centred, then moved by its scaled offset; with the example above, (1080 -
    	// 1200) / 2 = -60, and an offset x of 20 adds 30, giving -30.
    	frameBg.setX((mScreenWidth - newImgWidth)/2 + mPositionData.frameOffset.x * mFrameScaleRatio);
		frameBg.setY((mScreenHeight - newImgHeight)/2 + mPositionData.frameOffset.y * mFrameScaleRatio); // without nav bar
    }
    
    private void positionFrameButton() {
    	int newImgWidth = (int)(mFrameScaleRatio * mPositionData.frameBtnSize.width());
    	int newImgHeight = (int)(mFrameScaleRatio * mPositionData.frameBtnSize.height());
    	
    	frameButton.getLayoutParams().height = newImgHeight;
    	frameButton.getLayoutParams().width = newImgWidth;
    	
    	// The frame button is centred on the screen like the frame, not on the frame itself.
    	frameButton.setX((mScreenWidth - newImgWidth)/2 + mPositionData.frameBtnOffset.x * mFrameScaleRatio);
		frameButton.setY((mScreenHeight - newImgHeight)/2 + mPositionData.frameBtnOffset.y * mFrameScaleRatio); // without nav bar
    }
    
    private void positionTheCloseBtn() {
    	int newImgWidth = (int)(mFrameScaleRatio * mPositionData.closeSize.width());
    	int newImgHeight = (int)(mFrameScaleRatio * mPositionData.closeSize.height());
    	
    	closeBtnImg.getLayoutParams().height = newImgHeight;
    	closeBtnImg.getLayoutParams().width = newImgWidth;
    	
    	// The close image is centred on the frame and then moved by its scaled offset, so it
    	// follows the frame's position.
    	closeBtnImg.setX(frameBg.getX() + (frameBg.getLayoutParams().width - newImgWidth)/2 + mPositionData.closeOffset.x * mFrameScaleRatio);
		closeBtnImg.setY(frameBg.getY() + (frameBg.getLayoutParams().height - newImgHeight)/2 + mPositionData.closeOffset.y * mFrameScaleRatio);
		
		// The touch area is 1.5 times the image, e.g. a 60x60 image gives 90x90. It shares the
		// image's top-left corner, so it reaches out to the right and down.
		closeBtn.getLayoutParams().height = (int)(newImgHeight * 1.5);
		closeBtn.getLayoutParams().width = (int)(newImgWidth * 1.5);
		
		closeBtn.setX(closeBtnImg.getX());
		closeBtn.setY(closeBtnImg.getY());
    }
    
    private void positionTheContent() {
    	int newImgWidth = (int)(mFrameScaleRatio * mPositionData.contentSize.width());
    	int newImgHeight = (int)(mFrameScaleRatio * mPositionData.contentSize.height());
    	
    	content.getLayoutParams().height = newImgHeight;
    	content.getLayoutParams().width = newImgWidth;
    	
    	// The content is centred inside the frame the same way as the close image, using the
    	// frame's new size and position.
    	content.setX(frameBg.getX() + (frameBg.getLayoutParams().width - newImgWidth)/2 + mPositionData.contentOffset.x * mFrameScaleRatio);
		content.setY(frameBg.getY() + (frameBg.getLayoutParams().height - newImgHeight)/2 + mPositionData.contentOffset.y * mFrameScaleRatio);
    }
}
