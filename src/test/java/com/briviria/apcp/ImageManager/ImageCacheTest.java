/*
 * Drives ImageManager against the test server's img folder. A first fetch reports SUCCESS through
 * the listener and writes a config file next to the image. A fresh manager instance still finds
 * that file on disk. A new URL for the same id replaces the image and deletes the old file. A
 * missing image reports FILE_IO_ERROR with no path and leaves no file behind.
 */
package com.briviria.apcp.ImageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briviria.apcp.RecordingListener;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	/**
	 * Each finished fetch adds "RESULT path" to this queue; progress callbacks are ignored.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final ICacheThreadListener listener = new ICacheThreadListener() {
		@Override
		public void onImageDone(String id, ImageCacheResult result, String imagePath) {
			results.add(result + " " + imagePath);
		}

		@Override
		public void onImageProgress(String id, String requestUrl, long progress, long total) {
		}
	};

	@Test
	public void imagesStayOnDiskAcrossARestartAndANewUrlReplacesTheFile() throws Exception {
		RecordingListener.initialize("apcp-example").next("onInitDone");
		String images = System.getProperty("apcp.server.url") + "img/";

		// Null means the image is not on disk yet and a fetch has started; the outcome comes
		// through the listener.
		assertNull(ImageManager.getInstance().findImageOperation("banner", images + "banner_cave_run.png", "banner_cave_run.png", listener));
		// Waits up to 30 seconds. poll returns null on timeout, so split then throws and fails the
		// test.
		String[] first = results.poll(30, TimeUnit.SECONDS).split(" ");
		assertEquals("SUCCESS", first[0]);
		File firstFile = new File(first[1]);
		assertTrue(new File(firstFile.getParentFile(), "ImageDataCacheConfig.json").exists());

		// Clearing the singleton makes getInstance build a new manager, which can only return the
		// path directly by reloading the cache state from disk.
		ImageManager.mInstance = null; // the game restarts
		assertEquals(first[1], ImageManager.getInstance().findImageOperation("banner", images + "banner_cave_run.png", "banner_cave_run.png", listener));

		assertNull(ImageManager.getInstance().findImageOperation("banner", images + "banner_sky_hop.png", "banner_sky_hop.png", listener));
		assertTrue(results.poll(30, TimeUnit.SECONDS).startsWith("SUCCESS "));
		// Fetching a new URL under the same id removed the earlier file.
		assertFalse(firstFile.exists());

		assertNull(ImageManager.getInstance().findImageOperation("missing", images + "missing.png", "missing.png", listener));
		// Nothing follows the space: a failed fetch reports no path.
		assertEquals("FILE_IO_ERROR ", results.poll(30, TimeUnit.SECONDS));
		assertFalse(new File(firstFile.getParentFile(), "missing.png").exists());
	}
}
