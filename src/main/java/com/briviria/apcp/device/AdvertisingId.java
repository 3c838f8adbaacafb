package com.briviria.apcp.device;

import android.content.Context;

import com.briviria.apcp.log.DeviceLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services. The read blocks, so it runs on the init
 * thread.
 */
public class AdvertisingId {
    private static String _advertisingTrackingId = null;
    private static boolean _advertisingIdDone = false;

    public static void init(Context context) {
        try {
            _advertisingTrackingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            DeviceLog.exception("Couldn't get the advertising id", e);
        }
        // This is set after a failed read too, so isAdvertisingIdDone doesn't stay false. The id
        // then stays null.
        _advertisingIdDone = true;
    }

    /**
     * True once the read has ended, whether it found an id or not.
     */
    public static boolean isAdvertisingIdDone() {
        return _advertisingIdDone;
    }

    public static String getAdvertisingTrackingId() {
        // Null until init ends, and after a failed read.
        return _advertisingTrackingId;
    }
}
