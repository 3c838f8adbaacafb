/*
 * Keeps a static, synchronized set of listeners and one broadcast receiver for connectivity
 * changes. The receiver is registered on the app context when a listener is added while none is
 * registered. It is unregistered once the last listener is removed or stopAll runs. Each broadcast
 * re-reads whether the active network is connected. Only a change from the last known state is
 * passed on, as onConnected or onDisconnected, to every listener in the set.
 */
package com.briviria.apcp.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.briviria.apcp.device.Device;
import com.briviria.apcp.properties.ClientProperties;

import java.util.ArrayList;

/**
 * Watches the app's network while it has listeners, and tells each one when the network connects
 * or drops.
 */
public class ConnectivityMonitor {
    private static final ArrayList<IConnectivityListener> _listeners = new ArrayList<IConnectivityListener>();
    private static BroadcastReceiver _receiver = null;
    private static boolean _connected = false;

    public static synchronized void addListener(IConnectivityListener listener) {
        // Adding the same listener twice is ignored, so each listener is told once per change.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
        // The baseline state is read when the receiver is registered, so a first broadcast that
        // matches it notifies no one.
        if (_receiver == null) {
            _connected = Device.isActiveNetworkConnected();
            _receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast's own extras are not used; the state is queried fresh through
                    // Device each time.
                    connectionChanged(Device.isActiveNetworkConnected());
                }
            };
            ClientProperties.getApplicationContext().registerReceiver(_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(IConnectivityListener listener) {
        _listeners.remove(listener);
        if (_listeners.isEmpty()) {
            // Removing the last listener unregisters the receiver; a later add registers a new one
            // and reads a new baseline.
            stopAll();
        }
    }

    public static synchronized void stopAll() {
        _listeners.clear();
        if (_receiver != null) {
            ClientProperties.getApplicationContext().unregisterReceiver(_receiver);
            _receiver = null;
        }
    }

    private static synchronized void connectionChanged(boolean connected) {
        if (connected == _connected) {
            return;
        }
        _connected = connected;
        // A listener may remove itself while it is told, so a copy is walked.
        for (IConnectivityListener listener : new ArrayList<IConnectivityListener>(_listeners)) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }
}
