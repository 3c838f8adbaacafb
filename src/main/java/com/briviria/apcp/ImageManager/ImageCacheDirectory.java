package com.briviria.apcp.ImageManager;

import android.content.Context;

import com.briviria.apcp.log.DeviceLog;

import java.io.File;

/**
 * The folder for cached images, under the app's cache dir.
 */
public class ImageCacheDirectory {
	private static final String IMAGE_CACHE_DIRECTORY_NAME = "APCPImageCache";

	/**
	 * @return the folder, made when it is missing; null without a context or when it can't be made
	 */
	public File getImageCacheDirectory(Context context) {
		if (context == null) {
			return null;
		}
		File directory = new File(context.getCacheDir(), IMAGE_CACHE_DIRECTORY_NAME);
		// isDirectory is checked first, so an existing folder skips mkdirs, which returns false
		// whenever it made nothing.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			DeviceLog.error("Couldn't make the image cache directory " + directory);
			return null;
		}
		return directory;
	}
}
