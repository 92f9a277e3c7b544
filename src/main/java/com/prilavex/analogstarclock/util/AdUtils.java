/*
 * Looks up the active network through ConnectivityManager on every call; when there is none the
 * lookup gives null and the answer is false.
 */
package com.prilavex.analogstarclock.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether an ad may be requested: only while a network is up. Every caller passes false for the
 * three flags, which change nothing here.
 */
public class AdUtils {

    public static boolean canShowAds(Context context, boolean first, boolean second, boolean third) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A network that is still connecting also yields false.
        return network != null && network.isConnected();
    }
}
