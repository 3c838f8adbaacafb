/*
 * Feeds a GridView with one more-games cell per list item, inflating and binding every cell view
 * up front in the constructor and returning those same views from getView instead of recycling. A
 * null list gives an empty grid.
 */
package com.briviria.apcp.MoreGames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.briviria.apcp.R;

public class MoreGameGridViewAdapter extends BaseAdapter {
  private final Context mContext;
  private final MoreGameListItemView[] mGameListItems;

  /**
   * Each item gets its own inflated view and MoreGameListItemView, which immediately requests the
   * item's banner image.
   */
  public MoreGameGridViewAdapter(Context c, MoreGameListItem[] gameList, GridView gridView) {
    mContext = c;
    if(gameList != null){
      mGameListItems = new MoreGameListItemView[gameList.length];
    }
    else{
      mGameListItems = new MoreGameListItemView[0];
    }

    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
    for (int i = 0; i < mGameListItems.length; i++) {
      View itemView = layoutInflater.inflate(R.layout.more_game_list_item, null);
      mGameListItems[i] = new MoreGameListItemView(itemView, gridView, gameList[i]);
    }
    
  }

  /**
   * Applies the same banner width and horizontal offset to every prebuilt cell.
   */
  public void setListItemWidth (int bannerWidth, float bannerPadding) {
    for (int i = 0; i < mGameListItems.length; i++) {
      mGameListItems[i].setItemViewWidth(bannerWidth, bannerPadding);
    }
  }

  @Override
  public int getCount() {
    return mGameListItems.length;
  }
  
  /**
   * Items are not exposed by position; callers keep their own list.
   */
  @Override
  public Object getItem(int position) {
    return null;
  }
  
  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) { // item views are created up front in the constructor
    
    return mGameListItems[position].getItemView();
  }

}
