/*
 * Holds one fixed log tag shared by all instances and a method name given at construction, both
 * returned unchanged by the getters.
 */
package com.briviria.apcp.log;

public class DeviceLogLevel {
    private static final String LOG_TAG = "APCPromo";
    private String _receivingMethodName = null;

    public DeviceLogLevel(String receivingMethodName) {
        _receivingMethodName = receivingMethodName;
    }

    public String getLogTag() {
        return LOG_TAG;
    }

    public String getReceivingMethodName() {
        return _receivingMethodName;
    }
}
