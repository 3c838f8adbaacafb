package com.briviria.apcp.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    /**
     * Posts the runnable to the UI thread. It runs later even when the caller is on the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readFile(File file) {
        try {
            InputStream input = new FileInputStream(file);
            try {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    content.write(buffer, 0, read);
                }
                // Bytes are decoded only once all are in, so a multi-byte character split across
                // two reads stays whole.
                return content.toString("UTF-8");
            } finally {
                // Closed even when a read fails.
                input.close();
            }
        } catch (IOException e) {
            DeviceLog.debug("Couldn't read file " + file + ": " + e.getMessage());
            return null;
        }
    }

    public static void writeFile(File file, String content) {
        try {
            // false truncates, so the file is replaced rather than appended to.
            OutputStream output = new FileOutputStream(file, false);
            try {
                // A null content throws NullPointerException, which isn't caught here.
                output.write(content.getBytes("UTF-8"));
            } finally {
                output.close();
            }
        } catch (IOException e) {
            // Failures are only logged, so the caller can't tell that the write failed.
            DeviceLog.exception("Couldn't write file " + file, e);
        }
    }

    /**
     * Opens the URL in whatever app handles it. False for a null or empty URL, or when nothing
     * handles it.
     */
    public static boolean openUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because an application context, not an activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ClientProperties.getApplicationContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DeviceLog.debug("Nothing handles " + url);
            return false;
        }
    }

    /**
     * {"x", "y"} as a Point.
     */
    public static Point getPointFromJsonObject(JSONObject jsonObject) throws JSONException {
        return new Point(jsonObject.getInt("x"), jsonObject.getInt("y"));
    }

    /**
     * {"width", "height"} as a Rect at 0,0.
     */
    public static Rect getRectFromJsonObject(JSONObject jsonObject) throws JSONException {
        // width and height become right and bottom, since the rect starts at 0,0.
        return new Rect(0, 0, jsonObject.getInt("width"), jsonObject.getInt("height"));
    }

    public static int[] castJsonArraytoIntArray(JSONArray jsonArray) throws JSONException {
        int[] values = new int[jsonArray.length()];
        for (int i = 0; i < values.length; i++) {
            // getInt throws on a non-numeric entry. Numeric strings and doubles are converted, so
            // 2.7 gives 2.
            values[i] = jsonArray.getInt(i);
        }
        return values;
    }

    /**
     * [r, g, b] or [r, g, b, a] as a colour int.
     */
    public static int getColorFromArray(int[] rgba) {
        // Alpha is the fourth entry but comes first for Color.argb. For example, [255, 0, 0, 128]
        // gives half-transparent red.
        if (rgba.length > 3) {
            return Color.argb(rgba[3], rgba[0], rgba[1], rgba[2]);
        }
        // Three entries give full opacity. Fewer than three throws ArrayIndexOutOfBoundsException.
        return Color.rgb(rgba[0], rgba[1], rgba[2]);
    }
}
