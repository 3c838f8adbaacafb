/*
 * Downloads the more-games page data and its theme images in the background, then reports
 * readiness through the APCPromo listener. cacheMoreGame fetches JSON with a session-token request
 * on an AsyncTask thread. setMoreGameData parses the theme and item array, and cacheImages then
 * asks ImageManager for the three theme images, storing each path in gameTheme either at once or
 * later from a listener. Each success and failure path ends in sendMoreGameCachedResult, which
 * clears isCaching, counts consecutive failures and posts the ready or error callback to the UI
 * thread. closeMoreGame clears the cache unless it is kept from start, and re-caches if auto
 * caching is on.
 */
package com.briviria.apcp.MoreGames;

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
import com.briviria.apcp.requestcontent.SessionTokenRequestContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGameData {

    /**
     * True from the start of a pass in cacheMoreGame until sendMoreGameCachedResult runs, so a
     * second call meanwhile does nothing; image failure listeners also check it so a failure
     * arriving after the pass ended is not reported again.
     */
    public boolean              isCaching = false;
    /**
     * Set only after the whole list JSON parses; cleared by cleanUpCache or after MAX_RETRY
     * consecutive failures, which makes the next pass download the list again instead of retrying
     * only images.
     */
    public boolean              isDataCached = false;
    /**
     * Consecutive failed passes; reset to 0 on any success.
     */
    public int                  failCount = 0;

    public MoreGameTheme        gameTheme;
    /**
     * Null until the first successful parse; cleanUpCache leaves it in place, so it is replaced
     * only by the next parse.
     */
    public MoreGameListItem     gameList[];

    /**
     * Failure count 1, 2, 3 reaches this value on the third failure, which resets the count to 0
     * and clears isDataCached.
     */
    public final static int     MAX_RETRY = 3;


    public MoreGameData() {
        gameTheme = new MoreGameTheme();
    }

    public void cleanUpCache() {
        isCaching = false;
        isDataCached = false;
        failCount = 0;
        gameTheme.cleanUpCache();
    }

    /**
     * Needs no pass in progress, parsed data, and all three theme image files still present on
     * disk.
     */
    public boolean isCached() {
        return (!isCaching && isDataCached && gameTheme.isImagesCached());
    }

    /**
     * Three cases: a pass already running returns at once; no list data starts a background
     * download; list data present re-caches only missing images or reports success immediately.
     */
    public void cacheMoreGame() {
        if (!isCaching) {
            isCaching = true;
            if (!isDataCached) {
                // cache more game list data
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SessionTokenRequestContent _request = new SessionTokenRequestContent(SdkProperties.getMoreGamesUrl());
                            _request.makeRequest();

                            // A null error message means the request succeeded; a JSONException
                            // thrown while parsing is caught below and reported as a failure.
                            if (_request.getErrorMessage() == null) {
                                setMoreGameData(_request.getData());
                            }
                            else {
                                sendMoreGameCachedResult(false, _request.getErrorMessage());
                            }
                        }
                        catch (Exception e) {
                            sendMoreGameCachedResult(false, e.getMessage());
                        }
                    }
                });
            }
            else {
                // Reached when the list survived but an image is missing, for example a cached
                // file was deleted.
                if (!gameTheme.isImagesCached()) {
                    cacheImages();
                }
                else {
                    sendMoreGameCachedResult(true, null);
                }
            }
        }
    }

    public void closeMoreGame() {
        MoreGamesManager.getInstance().setMoreGameClosed();
        if (APCPromo.getListener() != null) {
            APCPromo.getListener().onMoreGamesClosed();
        }

        // clean up the cache unless it is only cached on start,
        // then recache right away if auto caching is enabled
        if (!ClientProperties.isMoreGameCachedOnStartOnly()) {
            // Clearing here means the next cacheMoreGame downloads the list again.
            cleanUpCache();
        }

        if (ClientProperties.isAutoCacheMoreGame()) {
            cacheMoreGame();
        }
    }

    /**
     * Tries the deep link, then the store URL, then the alternative URL, stopping at the first
     * that opens; a click event is sent only for the first two. position must index into gameList.
     */
    public void clickOnMoreGameItem(int position) {
        if (Utilities.openUrl(gameList[position].deepLinkUrl)) {
            AnalyticsManager.sendMoreGameClickEvent(ClientProperties.getGameId(), gameList[position].gameId);
        }
        else if (Utilities.openUrl(gameList[position].storeUrl)) {
            AnalyticsManager.sendMoreGameClickEvent(ClientProperties.getGameId(), gameList[position].gameId);
        }
        else {
            Utilities.openUrl(gameList[position].alternativeUrl);
        }
    }

    public void openMoreGame() {
        AnalyticsManager.sendMoreGameViewEvent(ClientProperties.getGameId());
    }

    /**
     * The "theme" and "gameList" keys are required; a parse error propagates to the caller with
     * isDataCached still false, though gameTheme or gameList may already be partly replaced.
     */
    protected void setMoreGameData(JSONObject object) throws JSONException {
        // get theme of more game page
        gameTheme.setData(object.getJSONObject("theme"));

        // set list of more game list item
        JSONArray _gameListArray = object.getJSONArray("gameList");
        gameList = new MoreGameListItem[_gameListArray.length()];
        for (int i = 0; i < _gameListArray.length(); i++) {
            gameList[i] = MoreGameListItem.dataFromJsonObject(_gameListArray.getJSONObject(i));
        }

        // set as data is cached
        isDataCached = true;

        // cache the theme images
        cacheImages();
    }

    /**
     * For each of three images, a non-null return from findImageOperation is stored at once,
     * otherwise the listener stores the path when the download finishes. Any exception reports a
     * failure and skips the remaining images.
     */
    protected void cacheImages() {
        // cache close btn image
        try {
            String path = ImageManager.getInstance().findImageOperation("MoreGame_Close", gameTheme.closeBtnUrl,
                    gameTheme.getCloseName(), new ICacheThreadListener() {

                @Override
                public void onImageProgress(String imageId, String url, long loaded, long total) {}

                @Override
                public void onImageDone(String imageId, ImageCacheResult result, String path) {
                    // Each listener reports success only once all three images exist, so the last
                    // download to finish sends the ready result. Only the first failure of a pass
                    // is reported.
                    if(result == ImageCacheResult.SUCCESS){
                        gameTheme.setClosePath(path);
                        if (gameTheme.isImagesCached()) {
                            sendMoreGameCachedResult(true, null);
                        }
                    }
                    else if (isCaching) {
                        sendMoreGameCachedResult(false, "MoreGame_Close cache fail!");
                    }
                }
            });

            // A non-null path is stored now; otherwise the listener fills it in when the download
            // completes.
            if(path != null){
                gameTheme.setClosePath(path);
            }
        }
        catch (JSONException e) {
            // Returning here leaves the header images unrequested for this pass.
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_Close", e);
            sendMoreGameCachedResult(false, "MoreGame_Close=> Exception: " + e.getMessage());
            return;
        }
        catch (Exception e) {
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_Close", e);
            sendMoreGameCachedResult(false, "MoreGame_Close=> Exception: " + e.getMessage());
            return;
        }

        // cache header landscape image
        try {
            String path = ImageManager.getInstance().findImageOperation("MoreGame_HeaderL", gameTheme.headerLUrl,
                    gameTheme.getHeaderLName(), new ICacheThreadListener() {

                @Override
                public void onImageProgress(String imageId, String url, long loaded, long total) {}

                @Override
                public void onImageDone(String imageId, ImageCacheResult result, String path) {
                    if(result == ImageCacheResult.SUCCESS){
                        gameTheme.setHeaderLPath(path);
                        if (gameTheme.isImagesCached()) {
                            sendMoreGameCachedResult(true, null);
                        }
                    }
                    else if (isCaching) {
                        sendMoreGameCachedResult(false, "MoreGame_HeaderL cache fail!");
                    }
                }
            });

            if(path != null){
                gameTheme.setHeaderLPath(path);
            }
        }
        catch (JSONException e) {
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_HeaderL", e);
            sendMoreGameCachedResult(false, "MoreGame_HeaderL=> Exception: " + e.getMessage());
            return;
        }
        catch (Exception e) {
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_HeaderL", e);
            sendMoreGameCachedResult(false, "MoreGame_HeaderL=> Exception: " + e.getMessage());
            return;
        }

        // cache header portrait image
        try {
            String path = ImageManager.getInstance().findImageOperation("MoreGame_HeaderP", gameTheme.headerPUrl,
                    gameTheme.getHeaderPName(), new ICacheThreadListener() {

                @Override
                public void onImageProgress(String imageId, String url, long loaded, long total) {
                }

                @Override
                public void onImageDone(String imageId, ImageCacheResult result, String path) {
                    if (result == ImageCacheResult.SUCCESS) {
                        gameTheme.setHeaderPPath(path);
                        if (gameTheme.isImagesCached()) {
                            sendMoreGameCachedResult(true, null);
                        }
                    }
                    else if (isCaching) {
                        sendMoreGameCachedResult(false, "MoreGame_HeaderP cache fail!");
                    }
                }
            });

            if (path != null) {
                gameTheme.setHeaderPPath(path);
            }
        }
        catch (JSONException e) {
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_HeaderP", e);
            sendMoreGameCachedResult(false, "MoreGame_HeaderP=> Exception: " + e.getMessage());
            return;
        }
        catch (Exception e) {
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_HeaderP", e);
            sendMoreGameCachedResult(false, "MoreGame_HeaderP=> Exception: " + e.getMessage());
            return;
        }

        // all needed images are already cached. send result
        if (gameTheme.isImagesCached()) {
            sendMoreGameCachedResult(true, null);
        }
    }


    /**
     * isCaching is cleared before the callback is posted, so a listener may start a new pass from
     * onMoreGamesCachedError or onMoreGamesCachedReady.
     */
    protected void sendMoreGameCachedResult(final boolean success, final String errMsg) {
        isCaching = false;

        if (success) {
            failCount = 0;
        }
        else {
            failCount++;
            // Only the failure that brings the count to MAX_RETRY resets it; successes in between
            // restart the count from 0.
            if (failCount == MAX_RETRY) {
                failCount = 0;
                isDataCached = false;
            }
        }

        DeviceLog.debug("sendMoreGameCachedResult, Result: " + success + ", error: " + errMsg);

        if (APCPromo.getListener() != null) {
            // Listener callbacks always run on the UI thread, whichever thread produced the
            // result.
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        APCPromo.getListener().onMoreGamesCachedReady();
                    }
                    else {
                        APCPromo.getListener().onMoreGamesCachedError(errMsg);
                    }
                }
            });
        }
    }
}
