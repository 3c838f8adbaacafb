/*
 * Implemented by anything the monitor tells of network connects and drops.
 */
package com.briviria.apcp.connectivity;

public interface IConnectivityListener {
    void onConnected();

    void onDisconnected();
}
