/*
 * A singleton that reports whether the device has a connected active network.
 */
package com.selvirel.android.utilty;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    private static NetworkStatus mInstance;

    public static synchronized NetworkStatus getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkStatus();
        }
        return mInstance;
    }

    public boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // With no active network, as in airplane mode, the result is false. The check needs the
        // network state permission.
        return info != null && info.isConnected();
    }
}
