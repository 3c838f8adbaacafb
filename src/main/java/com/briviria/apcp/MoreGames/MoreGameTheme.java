/*
 * Holds the more-games page theme: three image URLs and a content color read from JSON, plus the
 * local file paths of those images once cached. MoreGameData fills the paths through the setters
 * as downloads finish and uses isImagesCached as the test for readiness. The name getters turn
 * each URL into the file name used for caching.
 */
package com.briviria.apcp.MoreGames;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreGameTheme {

    public String   closeBtnUrl;
    public String   headerPUrl; //Image url of the header banner (Portrait)
    public String   headerLUrl; //Image url of the header banner (Landscape)
    /**
     * Packed color built from the JSON "contentColor" array; 0 after cleanUpCache.
     */
    public int      contentColor;

    //Local reference to the image (cached)
    protected String closePath;
    /**
     * These paths stay null until MoreGameData sets them from ImageManager results.
     */
    protected String headerPPath;
    protected String headerLPath;

    public MoreGameTheme() {
        cleanUpCache();
    }

    /**
     * All four keys are required; a missing one throws JSONException and leaves the fields set
     * before it already updated.
     */
    public void setData(JSONObject data) throws JSONException {
        this.closeBtnUrl = data.getString("closeBtnUrl");
        this.headerLUrl = data.getString("headerImgL");
        this.headerPUrl = data.getString("headerImgP");
        this.contentColor = Utilities.getColorFromArray(Utilities.castJsonArraytoIntArray(data.getJSONArray("contentColor")));
    }

    /**
     * Also run by the constructor, so a new theme starts with null URLs and paths and
     * isImagesCached returns false.
     */
    public void cleanUpCache() {
        this.closeBtnUrl = null;
        this.headerPUrl = null;
        this.headerLUrl = null;
        this.contentColor = 0;
        this.closePath = null;
        this.headerPPath = null;
        this.headerLPath = null;
    }

    /**
     * True only when all three paths are set and each file still exists, so a deleted cache file
     * makes the theme count as uncached again.
     */
    public boolean isImagesCached() {
        DeviceLog.debug("IsImageCahced?");
        return closePath != null && headerPPath != null && headerLPath != null
                && (new File(this.closePath)).exists()
                && (new File(this.headerPPath)).exists() && (new File(this.headerLPath)).exists();
    }

    public void setClosePath(String path) {
        this.closePath = path;
    }

    public void setHeaderLPath (String path) {
        this.headerLPath = path;
    }

    public void setHeaderPPath (String path) {
        this.headerPPath = path;
    }

    public String getClosePath () {
        return this.closePath;
    }

    public String getHeaderPPath () {
        return this.headerPPath;
    }

    public String getHeaderLPath () {
        return this.headerLPath;
    }

    /**
     * Returns the segment after the last "/" of closeBtnUrl, or null when the URL is null; the
     * header name getters below follow the same rule.
     */
    public String getCloseName () {
        String fileName = null;
        if(this.closeBtnUrl != null){
            //Retrieve the file name from the url
            try{
                String[] splits = this.closeBtnUrl.split("/");
                fileName = splits[splits.length-1];
            }
            catch(Exception e){
                DeviceLog.exception("MoreGame getCloseName Error", e);
            }
        }

        return fileName;
    }

    public String getHeaderPName () {
        String fileName = null;
        if(this.headerPUrl != null){
            //Retrieve the file name from the url
            try{
                String[] splits = this.headerPUrl.split("/");
                fileName = splits[splits.length-1];
            }
            catch(Exception e){
                DeviceLog.exception("MoreGame getHeaderPName Error", e);
            }
        }

        return fileName;
    }

    public String getHeaderLName () {
        String fileName = null;
        if(this.headerLUrl != null){
            //Retrieve the file name from the url
            try{
                String[] splits = this.headerLUrl.split("/");
                fileName = splits[splits.length-1];
            }
            catch(Exception e){
                DeviceLog.exception("MoreGame getHeaderLName Error", e);
            }
        }

        return fileName;
    }
}
