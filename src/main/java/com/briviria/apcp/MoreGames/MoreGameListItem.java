/*
 * Holds one more-games entry parsed from JSON and derives the id and file name used to cache its
 * banner image.
 */
package com.briviria.apcp.MoreGames;

import com.briviria.apcp.log.DeviceLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreGameListItem {

    public String   name;
    public String   gameId;
    public String   iconUrl;
    public String   desc;
    public String   bannerUrl;
    public String   deepLinkUrl = null;
    public String   storeUrl = null;
    public String   alternativeUrl = null;


    /**
     * name, gameId, iconUrl, desc and bannerUrl are required and throw JSONException when absent;
     * the three link URLs are optional and stay null when missing.
     */
    public static MoreGameListItem dataFromJsonObject(JSONObject obj) throws JSONException {
        MoreGameListItem item = new MoreGameListItem();
        item.name = obj.getString("name");
        item.gameId = obj.getString("gameId");
        item.iconUrl = obj.getString("iconUrl");
        item.desc = obj.getString("desc");
        item.bannerUrl = obj.getString("bannerUrl");

        if (obj.has("deepLinkUrl")) {
            item.deepLinkUrl = obj.getString("deepLinkUrl");
        }

        if (obj.has("storeUrl")) {
            item.storeUrl = obj.getString("storeUrl");
        }

        if (obj.has("alternativeUrl")) {
            item.alternativeUrl = obj.getString("alternativeUrl");
        }

        return item;
    }


    /**
     * For gameId "abc" this gives "MoreGameBanner_abc", one cache id per game.
     */
    public String getImageId() {
        return ("MoreGameBanner_" + this.gameId);
    }

    /**
     * Takes the segment after the last "/", so "img/b.png" gives "b.png" and a URL with no "/"
     * gives the whole string; returns null when bannerUrl is null.
     */
    public String getImageName() {
        String fileName = null;
        if(this.bannerUrl != null){
            //Retrieve the file name from the url
            try{
                String[] splits = this.bannerUrl.split("/");
                fileName = splits[splits.length-1];
            }
            catch(Exception e){
                DeviceLog.exception("MoreGames GetImageName Error", e);
            }
        }

        return fileName;
    }
}
