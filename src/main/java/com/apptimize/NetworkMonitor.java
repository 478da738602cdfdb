/*
 * Reports whether the device is offline, based on the active network reported by
 * ConnectivityManager.
 */
package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
class NetworkMonitor {
    private final Context context;

    NetworkMonitor(Context context) {
        // Only the application context is kept, so an activity passed in here is not retained.
        this.context = context.getApplicationContext();
    }

    boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Having no service, having no active network, and having a network that is not connected
        // all count as offline.
        return network == null || !network.isConnected();
    }
}
