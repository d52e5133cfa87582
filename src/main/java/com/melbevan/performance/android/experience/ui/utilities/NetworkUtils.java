/*
 * Checks connectivity and, when there is none, shows an alert with the caller's title and an OK
 * button that does nothing; the alert is styled by FontUtils.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;

public class NetworkUtils {

    private static void showNetworkMessage(Context context, int titleMsgId, int messageId) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleMsgId)
                .setMessage(messageId)
                .setPositiveButton(R.string.confirm_ok_button_text, new NoOpClickListener())
                .show();
        FontUtils.styleDialog(context, dialog, false);
    }

    /**
     * Returns true when the active network is connected or connecting, or when the last Wi-Fi or
     * mobile network from getAllNetworks is connected. When it returns false, it shows the
     * no-connection dialog first.
     */
    public static boolean checkNetworkConnected(MainActivity activity, int titleMsgId) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();

        boolean result = false;
        // Last wifi or mobile network found
        NetworkInfo networkInfoFound = null;

        // Each match overwrites the previous one, so only the last Wi-Fi or mobile network in the
        // array is checked below.
        for (Network ntwrk : networks) {

            int n = cm.getNetworkInfo(ntwrk).getType();
            if (n == ConnectivityManager.TYPE_WIFI || n == ConnectivityManager.TYPE_MOBILE) {
                networkInfoFound = cm.getNetworkInfo(ntwrk);
            }
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // && binds tighter than ||, so each network is tested on its own: a null active network
        // still passes if the found network is connected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()
                || networkInfoFound != null && networkInfoFound.isConnected()) {
            result = true;
        }

        if (!result) {
            showNetworkMessage(activity, titleMsgId, R.string.no_network_connection);
        }

        return result;
    }

}
