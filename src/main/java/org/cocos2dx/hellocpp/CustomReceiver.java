/*
 * Captures install-referrer campaign parameters from a broadcast into one private
 * SharedPreferences file, then passes the intent to the Analytics campaign receiver. onReceive
 * writes the values under the PREFS_* keys, GetReferrerData reads them back, and ClearReferrerData
 * removes all five. RewardedReferrer and IsReferrerRewarded keep a separate boolean flag per type,
 * which ClearReferrerData leaves in place.
 */
package org.cocos2dx.hellocpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;

public class CustomReceiver extends BroadcastReceiver {

    private static final String PLAY_STORE_REFERRER_KEY = "referrer";
    private static final String URL_DELIM = "&";
    public static final String PREFS_SOURCE_KEY = "referrer_source";
    public static final String PREFS_MEDIUM_KEY = "referrer_medium";
    public static final String PREFS_TERM_KEY = "referrer_term";
    public static final String PREFS_CONTENT_KEY = "referrer_content";
    public static final String PREFS_CAMPAIGN_KEY = "referrer_campaign";
    
    /**
     * Returns null for a key that was never stored or has been cleared.
     */
    public static String GetReferrerData(String key, Context context) {
    	return context.getSharedPreferences("com.briviria.caveboy", Context.MODE_PRIVATE).getString(key, null);
    }
    
    public static void RewardedReferrer(String type, Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.briviria.caveboy", Context.MODE_PRIVATE);
    	// The flag key is the type plus a suffix, so type "campaign" is stored as
    	// "campaign_rewarded"; commit writes it synchronously.
    	prefs.edit().putBoolean(type + "_rewarded", true).commit();
    }
    
    public static boolean IsReferrerRewarded(String type, Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.briviria.caveboy", Context.MODE_PRIVATE);
    	return prefs.getBoolean(type + "_rewarded", false);
    }
    public static void ClearReferrerData(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.briviria.caveboy", Context.MODE_PRIVATE);
    	// Each removal is committed on its own, so a failure partway can leave some keys still
    	// stored.
    	prefs.edit().remove(PREFS_SOURCE_KEY).commit();
    	prefs.edit().remove(PREFS_MEDIUM_KEY).commit();
    	prefs.edit().remove(PREFS_TERM_KEY).commit();
    	prefs.edit().remove(PREFS_CONTENT_KEY).commit();
    	prefs.edit().remove(PREFS_CAMPAIGN_KEY).commit();
        Log.d("myLog", "Referrer data cleaned");
    }
    
    // Stores the utm_* referrer parameters, then hands the intent on to Analytics campaign tracking.
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referrerString = intent.getStringExtra(PLAY_STORE_REFERRER_KEY);
        if(referrerString == null) {
            // A missing extra becomes "", which splits to one piece with no '=', so nothing is
            // stored but the intent is still forwarded.
            referrerString = "";
        }
        // The referrer is decoded once, so a fully URL-encoded one reads the same, then cut on '&'.
        // For example, "utm_source=a&utm_medium=b" gives the pieces "utm_source=a" and "utm_medium=b".
        String[] referrerParts = Uri.decode(referrerString).split(URL_DELIM);
        for(int i = 0; i < referrerParts.length; ++i) {
            // "utm_term=a=b" splits into three pieces and only "a" is kept; "utm_term=" yields one
            // piece and is skipped.
            String[] keyValue = referrerParts[i].split("=");
            if(keyValue.length > 1) {
            	String key = null;
            	if(keyValue[0].equals("utm_source")) {
            		key = PREFS_SOURCE_KEY;
            	}else if(keyValue[0].equals("utm_medium")) {
            		key = PREFS_MEDIUM_KEY;
            	}else if(keyValue[0].equals("utm_term")) {
            		key = PREFS_TERM_KEY;
            	}else if(keyValue[0].equals("utm_content")) {
            		key = PREFS_CONTENT_KEY;
            	}else if(keyValue[0].equals("utm_campaign")) {
            		key = PREFS_CAMPAIGN_KEY;
            	}
            	// Unrecognised parameters are ignored, and a repeated one overwrites the earlier
            	// value.
            	if(key != null) {
    		    	SharedPreferences prefs = context.getSharedPreferences("com.briviria.caveboy", Context.MODE_PRIVATE);
    		    	prefs.edit().putString(key, keyValue[1]).commit();
            	}
            }
        }
        Log.d("myLog", "Received Referrer URL");
        // Forwarding happens after storing, whether or not any parameter matched.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
	    
}
