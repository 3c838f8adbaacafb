package com.briviria.apcp.ImageManager;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main manager for our image requests. It handles all requests
 * to add, remove, and retrieve an image from the local storage
 * or image cache.
 */
public class ImageManager {
	// Image Cache configuration data file name.
	private static final String IMAGE_CACHE_FILE_NAME = "ImageDataCacheConfig.json";
	
	// Keeps track of all images added and saved to the cache. {imageId -> image data}
	// This JSON object is saved to file in case of termination of apps.
	private JSONObject mImageDatas = null;
	// Keeps track of all images listener waiting. {imageId -> ICacheThreadListener}
	private Hashtable<String, ICacheThreadListener> mImageCallbacks = null;
	// Keeps track of all images associated with a request thread. {imageId -> ImageCacheThread}
	private Hashtable<String, ImageCacheThread> mImageThreads = null;
	// Image save location directory to store all downloaded images.
	private File mImageCacheDir = null;
	
	// Singleton usage
	protected static ImageManager mInstance = null;
	
	/**
	 * Create a new instance when init is called the first time.
	 */
	public static void init() {
		// Lazily creates the singleton; there is no locking, so the first call should come from
		// one thread.
		if (mInstance == null) {
			mInstance = new ImageManager();
		}
	}
											
	/**
	 * Retrieve the singleton instance of this class.
	 * @return the instance of ImageManager.
	 */
	public static ImageManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageManager();
		}
		return mInstance;
	}
	
	/**
	 * Setup this instance of the class.
	 */
	public ImageManager() {
		mImageDatas = null;
		mImageCacheDir = null;
		mImageCallbacks = new Hashtable<String, ICacheThreadListener>();
		mImageThreads = new Hashtable<String, ImageCacheThread>();
		// Must be set before reloadImageCacheData, which reads the config file from this
		// directory.
		mImageCacheDir = new ImageCacheDirectory().getImageCacheDirectory(ClientProperties.getApplicationContext());

		reloadImageCacheData();
	}
	
	/**
	 * Download an image item from any resource.
	 * @param imageId unique Image Key ID
	 * @param sourceLink image url link
	 * @param targetName image file name
	 * @param listener listener notified when the download is done
	 * @return the cached image full path if already available, otherwise null
	 */
	public synchronized String findImageOperation(String imageId, String sourceLink, String targetName, ICacheThreadListener listener) throws JSONException {
		// The listener is notified at once with the source link in place of a file path, and no
		// download starts.
		if (imageId == null) {
			DeviceLog.error("APCP Image Id Not Found!");
			listener.onImageDone(imageId, ImageCacheResult.MALFORM_IMAGEID, sourceLink);
			return null;
		}
		
		boolean redownload = true;
		// A new entry starts with isFound false, so it is only marked found after a successful
		// download.
		if (!mImageDatas.has(imageId)) {
			// New image item.
			JSONObject imageData = new JSONObject();
			imageData.put("sourceUrl", sourceLink);
			imageData.put("targetName", targetName);
			imageData.put("isFound", false);
			imageData.put("modifiedDate", 0);
			mImageDatas.put(imageId, imageData);
		} else {
			JSONObject imageData = mImageDatas.getJSONObject(imageId);
			// A matching URL with a file on disk returns the path at once; a missing file falls
			// through to download again.
			if (imageData.getString("sourceUrl").equals(sourceLink)) {
				// Image Cached before. It can be used/viewed locally.
				if (imageData.getBoolean("isFound")) {
					// Check if image exists in dir. 
					File tempImageFile = getPathFromFileName(imageData.getString("targetName"));
					if (tempImageFile.exists()) {
						return tempImageFile.getAbsolutePath();
					}
					imageData.put("targetName", targetName);
					imageData.put("isFound", false);
				}
			} else {
				// Image URL not match!
				deleteOldFile(imageData.getString("targetName"));	// Delete old image
				imageData.put("targetName", targetName);
				imageData.put("sourceUrl", sourceLink);
				imageData.put("isFound", false);
			}
		}
		
		if (redownload) {
			// Put Callback Listener before the download starts, so a quick result still finds it.
			mImageCallbacks.put(imageId, listener);
			// At most one thread runs per image id; a repeat request only replaces the listener,
			// so the earlier listener is dropped.
			if (!mImageThreads.containsKey(imageId)) {
				// Start Download Request Async
				ImageCacheThread _thread = new ImageCacheThread();
				_thread.setContent(sourceLink, getPathFromFileName(targetName).getAbsolutePath(), imageId);
				mImageThreads.put(imageId, _thread);
				_thread.start();
			}
		}
		// Null means the result will come later through the listener.
		return null;
	}
	
	/**
	 * Stops notifying the listener waiting for the image; the download itself keeps running.
	 * @param imageId unique item key
	 */
	public void haltImageOperation(String imageId) {
		if (mImageCallbacks.containsKey(imageId)) {
			mImageCallbacks.remove(imageId);
		}
	}
		
	/**
	 * Reports back the status of the image.
	 * @param imageId unique image key ID
	 * @param result the status of the request (success/fail)
	 * @param msg any messages associated with the status of the request.
	 */
	public synchronized void onImageCachedResult(String imageId, ImageCacheResult result, String msg) {
		// Update Image Data Cache Config
		if (mImageDatas.has(imageId)) {
			// The config is saved to disk only on success, so failures never mark an entry as
			// found.
			try {
				JSONObject imageData = mImageDatas.getJSONObject(imageId);
				// Create Image Cache Data
				if (result == ImageCacheResult.SUCCESS) {
					imageData.put("isFound", true);
					imageData.put("modifiedDate", System.currentTimeMillis());
					mImageDatas.put(imageId, imageData);
					saveImageCacheData();
				}
			} catch(Exception e) {
				DeviceLog.exception("onImageCachedResult", e);
			}
		}
		
		// The listener is removed after the call, so each request is notified at most once.
		if (mImageCallbacks.containsKey(imageId)) {
			mImageCallbacks.get(imageId).onImageDone(imageId, result, msg);
			mImageCallbacks.remove(imageId);
		}
		
		if (mImageThreads.containsKey(imageId)) {
			mImageThreads.remove(imageId);
		}
	}
	
	/**
	 * Delete file from provided file name and image directory cache.
	 * @param _fileName file name of file that we are going to delete
	 */
	private void deleteOldFile(String _fileName) {
		File deleteFile = getPathFromFileName(_fileName);
		boolean result = deleteFile.delete();
		DeviceLog.debug("delete File[" + _fileName + "] Result: " + result);
	}
	
	/**
	 * Returns a full path name and directory from a given name.
	 * @param _fileName any provided file name to retrieve path from.
	 */
	private File getPathFromFileName(String _fileName) {
		// File names are resolved inside the cache directory; a null directory resolves against
		// the working directory.
		return new File(mImageCacheDir, _fileName);
	}
	
	/**
	 * Reloads the cached image data.
	 */
	private void reloadImageCacheData() {
		if (mImageCacheDir != null) {
			String _fileContent = Utilities.readFile(new File(mImageCacheDir, IMAGE_CACHE_FILE_NAME));
			if (_fileContent != null) {
				try {
					// An unreadable or corrupt config leaves the data null, and it is reset to
					// empty below.
					mImageDatas = new JSONObject(_fileContent);
				} catch(JSONException e) {
					DeviceLog.exception("reloadImageCacheDataException", e);
				}
			}
		}
		if (mImageDatas == null) {
			// If member is still null here.
			mImageDatas = new JSONObject();
		}
	}
	
	/**
	 * Save the cached image data file.
	 */
	private void saveImageCacheData() {
		if (mImageCacheDir != null) {
			Utilities.writeFile(new File(mImageCacheDir, IMAGE_CACHE_FILE_NAME), mImageDatas.toString());
		} else {
			DeviceLog.debug("Empty Image Cache Directory!");
		}
	}
}
