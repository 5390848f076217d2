/*
 * Network checks built on the active network, which counts only while it is connected; a missing
 * ConnectivityManager counts as offline.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting is treated like no network at all.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isAvailable(Context context) {
        return activeNetwork(context) != null;
    }

    /**
     * 1: wifi, 0: another connected network, -1: offline.
     */
    public static int networkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return -1;
        }
        // Any non-wifi type, such as mobile data or ethernet, gives 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
