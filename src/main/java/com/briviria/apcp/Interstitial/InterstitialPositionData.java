/*
 * Parses the layout for one orientation from JSON: an offset point and a size rect each for the
 * frame, content, close button and frame button, every one read from its own nested object through
 * Utilities helpers. All eight keys are required. getJSONObject throws JSONException for a missing
 * or non-object value, and setInterstitialData catches this to fail the pass.
 */
package com.briviria.apcp.Interstitial;

import android.graphics.Point;
import android.graphics.Rect;

import com.briviria.apcp.misc.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialPositionData {
	public Point frameOffset;
	public Rect frameSize;
	

	public Point contentOffset;
	public Rect contentSize;
	
	public Point closeOffset;
	public Rect closeSize;
	
	public Point frameBtnOffset;
	public Rect frameBtnSize;
	
	public static InterstitialPositionData initWithJSonObject(JSONObject jsonObj) throws JSONException{
		InterstitialPositionData positionData = new InterstitialPositionData();
		positionData.frameOffset = Utilities.getPointFromJsonObject(jsonObj.getJSONObject("frameOffset"));
		positionData.frameSize = Utilities.getRectFromJsonObject(jsonObj.getJSONObject("frameSize"));
		positionData.contentOffset = Utilities.getPointFromJsonObject(jsonObj.getJSONObject("contentOffset"));
		positionData.contentSize = Utilities.getRectFromJsonObject(jsonObj.getJSONObject("contentSize"));
		positionData.closeOffset = Utilities.getPointFromJsonObject(jsonObj.getJSONObject("closeOffset"));
		positionData.closeSize = Utilities.getRectFromJsonObject(jsonObj.getJSONObject("closeSize"));
		positionData.frameBtnOffset = Utilities.getPointFromJsonObject(jsonObj.getJSONObject("frameBtnOffset"));
		positionData.frameBtnSize = Utilities.getRectFromJsonObject(jsonObj.getJSONObject("frameBtnSize"));
		return positionData;
	}
}
