package com.briviria.apcp.log;

import android.util.Log;

import java.util.HashMap;

/**
 * The SDK's log. A message is written through android.util.Log when its level is at or below the
 * current log level, so a higher level lets more through: 8 lets every level through, and 4
 * (Log.INFO) stops debug.
 */
public class DeviceLog {
    public static final int LOGLEVEL_ERROR = 1;
    public static final int LOGLEVEL_WARNING = 2;
    public static final int LOGLEVEL_INFO = 4;
    public static final int LOGLEVEL_DEBUG = 8;

    /**
     * Info by default, so debug is held back until the level is raised.
     */
    private static int _logLevel = LOGLEVEL_INFO;
    private static final HashMap<Integer, DeviceLogLevel> _logLevels = new HashMap<Integer, DeviceLogLevel>();

    static {
        _logLevels.put(LOGLEVEL_ERROR, new DeviceLogLevel("e"));
        _logLevels.put(LOGLEVEL_WARNING, new DeviceLogLevel("w"));
        _logLevels.put(LOGLEVEL_INFO, new DeviceLogLevel("i"));
        _logLevels.put(LOGLEVEL_DEBUG, new DeviceLogLevel("d"));
    }

    public static void setLogLevel(int logLevel) {
        // Any int is taken. A message is written when its level is at most this.
        _logLevel = logLevel;
    }

    /**
     * Logs the method that called it, at debug level.
     */
    public static void entered() {
        // Index 0 is this method, so 1 is its caller. Calling entered through a wrapper would log
        // the wrapper.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        write(LOGLEVEL_DEBUG, "ENTERED METHOD: " + caller.getClassName() + "." + caller.getMethodName());
    }

    public static void debug(String message) {
        write(LOGLEVEL_DEBUG, message);
    }

    public static void info(String message) {
        write(LOGLEVEL_INFO, message);
    }

    public static void warning(String message) {
        write(LOGLEVEL_WARNING, message);
    }

    public static void error(String message) {
        write(LOGLEVEL_ERROR, message);
    }

    public static void exception(String message, Exception exception) {
        write(LOGLEVEL_ERROR, message + ": " + Log.getStackTraceString(exception));
    }

    private static void write(int level, String message) {
        if (level > _logLevel) {
            return;
        }
        // write is private and only called with the four constants, so the lookup finds an entry.
        DeviceLogLevel logLevel = _logLevels.get(level);
        try {
            // The level's method is looked up on android.util.Log and called as a static method
            // with tag and message.
            Log.class.getMethod(logLevel.getReceivingMethodName(), String.class, String.class)
                    .invoke(null, logLevel.getLogTag(), message);
        } catch (Exception e) {
            // If that call fails, the message still goes out at error level.
            Log.e(logLevel.getLogTag(), "Error writing log: " + message, e);
        }
    }
}
