/*
 * Binds one MoreGameListItem to an inflated grid cell: the game name is shown at once while a
 * loading bar and background layer act as placeholder. The banner is requested from ImageManager
 * with this object as listener, and its file path arrives either as the direct return value or
 * later through onImageDone. setBannerPath then decodes the file on the UI thread and hides the
 * placeholder views.
 */
package com.briviria.apcp.MoreGames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviria.apcp.ImageManager.ICacheThreadListener;
import com.briviria.apcp.ImageManager.ImageCacheResult;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.R;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;

public class MoreGameListItemView implements ICacheThreadListener {

  private View itemView;
  private TextView gameName;
  private ImageView gameBanner;
  private ImageView bgLayer;
  private ProgressBar gameLoadingBar;
  private MoreGameListItem itemData;


  /**
   * itemData must be non-null since its name is used immediately; a failed image lookup is only
   * logged and leaves the placeholder showing.
   */
  public MoreGameListItemView(View v, GridView gridView, MoreGameListItem itemData) {
    this.itemData = itemData;
    this.itemView = v;
    gameName = itemView.findViewById(R.id.game_name);
    gameBanner = itemView.findViewById(R.id.game_banner);
    bgLayer = itemView.findViewById(R.id.bg_color);
    gameLoadingBar = itemView.findViewById(R.id.game_loading);

    setGameName(this.itemData.name);

    //Find The Banner
    try {
      // Passing this as the listener means onImageDone delivers the path if the image is not
      // returned directly.
      String bannerPath = ImageManager.getInstance().findImageOperation(this.itemData.getImageId(), this.itemData.bannerUrl, this.itemData.getImageName(), this);

      if(bannerPath != null){
        setBannerPath (bannerPath);
      }

    }
    catch (Exception e) {
      DeviceLog.exception("MoreGameListItemView: ", e);
    }
  }

  /**
   * The background layer keeps a fixed ratio: width 300 gives height (int)(80.1) = 80; both views
   * are shifted horizontally by the padding.
   */
  public void setItemViewWidth(int bannerWidth, float bannerPadding) {
    if (gameBanner != null) {
      gameBanner.getLayoutParams().width = bannerWidth;
      gameBanner.setX(bannerPadding);
    }
    
    if (bgLayer != null) {
      bgLayer.getLayoutParams().width = bannerWidth;
      bgLayer.getLayoutParams().height = (int)(bannerWidth * 0.267f);
      bgLayer.setX(bannerPadding);
    }

  }

  private void setGameName(String name) {
    gameName.setText(name);
  }

  /**
   * A null or empty path is ignored, and a file that fails to decode only logs a warning, leaving
   * the placeholders visible.
   */
  private void setBannerPath(final String bannerPath) { // show the cached banner and hide the placeholder views
    if(bannerPath == null || bannerPath.length() == 0){
      return;
    }

    Utilities.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Bitmap myBitmap = BitmapFactory.decodeFile(bannerPath);

        if (null == myBitmap) {
          DeviceLog.warning("Bitmap from Banner Path is Null, Path: " + bannerPath);
        }
        else {
          myBitmap.setDensity(1);
          gameBanner.setImageBitmap(myBitmap);
          gameLoadingBar.setVisibility(View.GONE);
          gameName.setVisibility(View.GONE);
          bgLayer.setVisibility(View.GONE);
          // Uses the banner's height at the time this runs as the cell's minimum height.
          itemView.setMinimumHeight(gameBanner.getHeight());
        }
      }
    });
  }

  public View getItemView() {
    return itemView;
  }

  @Override
  public void onImageProgress(String imageId, String url, long loaded, long total) {}

  /**
   * Failed downloads are ignored, so the cell keeps its name and loading bar.
   */
  @Override
  public void onImageDone(String imageId, ImageCacheResult result, String path) {
    if(result == ImageCacheResult.SUCCESS){
      setBannerPath(path);
    }
  }
  
}
