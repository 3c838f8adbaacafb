/*
 * Outcomes reported for one image cache attempt: success or a failure kind.
 */
package com.briviria.apcp.ImageManager;

public enum ImageCacheResult {
	SUCCESS,
	MALFORM_IMAGEID,
	MALFORMED_URL,
	MALFORM_TARGET,
	NO_INTERNET,
	FILE_NOT_FOUND,
	FILE_IO_ERROR
}
