/*
 * Stand-in for Google Play services' advertising-id provider, which is not on Maven Central. It
 * holds only what com.briviria.apcp.device.AdvertisingId calls. No Play services is asked: the id
 * is a random one, made once per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info PROCESS_INFO = new Info(UUID.randomUUID().toString());

    /**
     * Unlike the library, this never throws or blocks.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return PROCESS_INFO;
    }

    public static class Info {
        private final String _id;

        public Info(String id) {
            _id = id;
        }

        public String getId() {
            return _id;
        }
    }
}
