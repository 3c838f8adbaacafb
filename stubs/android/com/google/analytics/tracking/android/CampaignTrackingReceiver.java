/*
 * Stand-in for Google Analytics' campaign tracking receiver, which is not on Maven Central. It
 * holds only what org.cocos2dx.hellocpp.CustomReceiver calls, and it only logs the referrer that
 * it is handed; no analytics service is reached.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTracking", "campaign referrer: " + intent.getStringExtra("referrer"));
    }
}
