/*
 * Static reads of device facts: the stored advertising id, the OS release string, whether the
 * active network is connected, and the screen size in pixels.
 */
package com.briviria.apcp.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.briviria.apcp.properties.ClientProperties;

/**
 * What the SDK reads of the device, through the app context.
 */
public class Device {
    public static String getAdvertisingTrackingId() {
        return AdvertisingId.getAdvertisingTrackingId();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Needs the ClientProperties app context. With no active network, getActiveNetworkInfo returns
     * null and this returns false instead of throwing.
     */
    public static boolean isActiveNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ClientProperties.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Screen width in pixels, in the current orientation.
     */
    public static int getScreenWidth() {
        return ClientProperties.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Read at call time from the current display metrics, so a value kept by a caller goes stale
     * after the device rotates.
     */
    public static int getScreenHeight() {
        return ClientProperties.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
}
