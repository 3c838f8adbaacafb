package com.briviria.apcp.ImageManager;

/**
 * Callbacks arrive on the download thread, not the UI thread, since ImageCacheThread reports
 * results from its own run method.
 */
public interface ICacheThreadListener {
	/**
	 * Invoked when an image is completed.
	 * @param id image request id
	 * @param result image request success or not.
	 * @param imagePath if success, it will return the full file path.
	 */
	public void onImageDone(String id, ImageCacheResult result, String imagePath);
	
	/**
	 * On image progress update.
	 * @param id image request id
	 * @param requestUrl image url source link
	 * @param progress current file total.
	 * @param total file total in bytes.
	 */
	public void onImageProgress(String id, String requestUrl, long progress, long total);
}
