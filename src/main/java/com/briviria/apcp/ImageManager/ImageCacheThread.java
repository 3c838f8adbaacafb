package com.briviria.apcp.ImageManager;

import android.os.SystemClock;

import com.briviria.apcp.device.Device;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.request.IWebRequestProgressListener;
import com.briviria.apcp.request.WebRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles downloading images.
 */
public class ImageCacheThread extends Thread {
	/**
	 * Both timeouts are in milliseconds, so 30000 is thirty seconds for connecting and again for
	 * reading.
	 */
	private static int _connectTimeout = 30000;
	private static int _readTimeout = 30000;
	
	protected String source;
	protected String target;
	protected String imageId;
	protected long fileTotal;
	protected long startTime;
	protected File targetFile;
	
	/**
	 * Set the source and target of the image that this request is going to download.
	 * @param _source source URL to download the image from
	 * @param _target target full path + filename to save file as
	 * @param _imageId unique image key ID
	 */
	public void setContent(String _source, String _target, String _imageId) {
		source = _source;
		target = _target;
		imageId = _imageId;
	}
	
	/**
	 * Downloads the image as long as the parameters are set.
	 */
	@Override
	public void run() {
		// Checks run in this order, so a missing id is reported before a missing URL or target,
		// and only one result is sent per run.
		if (imageId == null) {
			setResult(ImageCacheResult.MALFORM_IMAGEID);
			// Set after the result is reported, so the manager receives a null id for this
			// failure.
			imageId = "Unknown";
		} else if (source == null) {
			setResult(ImageCacheResult.MALFORMED_URL);
		} else if (target == null) {
			setResult(ImageCacheResult.MALFORM_TARGET);
		} else if (!Device.isActiveNetworkConnected()) {
			setResult(ImageCacheResult.NO_INTERNET);
		} else {
			// The download starts here; on early failures startTime stays 0 and targetFile stays
			// null.
			startTime = SystemClock.elapsedRealtime();
			targetFile = new File(target);
			FileOutputStream  fileOutput = null;
			try {
				// Opening with append false truncates any existing file at the target path before
				// the download starts.
				fileOutput = new FileOutputStream(targetFile, false);
				// Position 0 means no Range header is sent, so the whole image is fetched from the
				// start.
				WebRequest _currentRequest = getWebRequest(source, 0, _connectTimeout, _readTimeout);
				_currentRequest.setProgressListener(new IWebRequestProgressListener() {
					@Override
					public void onRequestProgress(String requestUrl, long progress, long total) {}

					@Override
					public void onRequestStart(String requestUrl, long size, int responseCode, Map<String, List<String>> headers) {
						// Only the announced size is kept; per-chunk progress is not forwarded to
						// any listener.
						fileTotal = size;
					}
				});
				_currentRequest.makeStreamRequest(fileOutput);
				
				if (fileOutput != null) {
					fileOutput.close();
					setResult(ImageCacheResult.SUCCESS);
				} else {
					if (targetFile.exists()) {
						targetFile.delete();
					}
					setResult(ImageCacheResult.FILE_IO_ERROR);
				}
			} catch(FileNotFoundException e) {
				DeviceLog.exception("Couldn't create target file", e);
				setResult(ImageCacheResult.FILE_NOT_FOUND);
			} catch (MalformedURLException e) {
				// A partly written file is removed so a failed download never leaves a truncated
				// image at the target path.
				if (targetFile.exists()) {
					targetFile.delete();
				}
				DeviceLog.exception("Malformed URL", e);
				setResult(ImageCacheResult.MALFORMED_URL);
			} catch (IOException e) {
				if (targetFile.exists()) {
					targetFile.delete();
				}
				DeviceLog.exception("Couldn't request stream", e);
				setResult(ImageCacheResult.FILE_IO_ERROR);
			} finally {
				// Closes the file on the error paths too; a second close does nothing.
				try {
					if (fileOutput != null) {
						fileOutput.close();
					}
				} catch (IOException e) {
					DeviceLog.exception("Couldn't close target file", e);
				}
			}
		}
	}
	
	/**
	 * Handles the result from the image request downloads and formats a bit if necessary.
	 * @param imageCacheResult
	 */
	protected void setResult(ImageCacheResult imageCacheResult) {
		// Only successful results carry a path; every other result reports an empty message.
		String msg = "";
		if (imageCacheResult == ImageCacheResult.SUCCESS) {
			msg = targetFile.getAbsolutePath();
		}
		ImageManager.getInstance().onImageCachedResult(imageId, imageCacheResult, msg);
	}
	
	/**
	 * Returns the instance of WebRequest through the parameters.
	 * @param source source of url to load data from
	 * @param position offset of request to start loading the stream from
	 * @param connectTimeout timeout for the connection, in milliseconds
	 * @param readTimeout timeout for reading, in milliseconds
	 * @return web request to be used for retrieving image
	 */
	private WebRequest getWebRequest(String source, long position, int connectTimeout, int readTimeout) throws MalformedURLException {
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		// A Range header is added only for a positive offset; for example position 1024 sends
		// "bytes=1024-".
		if (position > 0) {
			List<String> list = new ArrayList<String> (Arrays.asList("bytes=" + position + "-"));
			headers.put("Range", list);
		}

		return new WebRequest(source, "GET", headers, connectTimeout, readTimeout);
	}
}
