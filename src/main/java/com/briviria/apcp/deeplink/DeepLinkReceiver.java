package com.briviria.apcp.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.briviria.apcp.properties.ClientProperties;

import org.json.JSONObject;

public class DeepLinkReceiver extends Activity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        final Intent _intent = getIntent();
        final Uri _data = _intent.getData();

        // {scheme}://{host}/{path}

        String _host = _data.getHost();
        String _path = _data.getPath();

        // Strips the leading slash of the path. A bare "/" stays as it is, and only a longer path
        // loses its first character, so "/shop" becomes "shop".
        if (_path.length() > 1) {
            _path = _path.substring(1);
        }

        // Both values go through JSONObject.quote, so a quote or backslash in the link cannot
        // break the JSON. A missing host is stored as the text "null".
        ClientProperties.setDeepLinkData("{ \"host\":" + JSONObject.quote(String.valueOf(_host)) + ", \"path\":" + JSONObject.quote(_path) + "}");

        // Bring the app's launch activity back to the front
        Intent _launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // CLEAR_TOP together with SINGLE_TOP reuses the launch activity that is already running
        // instead of stacking a new copy on top; REORDER_TO_FRONT is ignored beside CLEAR_TOP.
        _launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(_launchIntent);
        // This activity only forwards the link and closes, so it never stays in the back stack.
        finish();
    }
}
