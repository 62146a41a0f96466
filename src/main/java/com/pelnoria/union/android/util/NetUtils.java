/*
 * Gives the active network's type name only while it is connected. It gives "NONE" when the
 * connectivity service, the active network or the connection is missing.
 */
package com.pelnoria.union.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * The kind of the connected network ("WIFI", "MOBILE", ...), or "NONE".
     */
    public static String getNetName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
