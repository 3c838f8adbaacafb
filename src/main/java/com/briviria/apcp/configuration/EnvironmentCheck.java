/*
 * Checks that the host app holds both network permissions, using the package manager of the
 * context stored in ClientProperties, and logs an error for each one it lacks.
 */
package com.briviria.apcp.configuration;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;

/**
 * Checks that the host app holds the permissions that the SDK uses.
 */
public class EnvironmentCheck {
    /**
     * Every entry is checked even after one fails, so the log names all missing permissions and
     * not just the first.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    public static boolean isEnvironmentOk() {
        // The application context must be set in ClientProperties first; if it is null, the next
        // call throws a NullPointerException.
        Context context = ClientProperties.getApplicationContext();
        boolean environmentOk = true;
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                DeviceLog.error("APCPromo environment check: missing permission " + permission);
                environmentOk = false;
            }
        }
        return environmentOk;
    }
}
