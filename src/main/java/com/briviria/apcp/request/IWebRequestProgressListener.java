/*
 * Told once of a request's length, status and headers, then of each read's running byte count.
 */
package com.briviria.apcp.request;

import java.util.List;
import java.util.Map;

public interface IWebRequestProgressListener {
    void onRequestStart(String url, long size, int responseCode, Map<String, List<String>> headers);

    void onRequestProgress(String url, long progress, long total);
}
