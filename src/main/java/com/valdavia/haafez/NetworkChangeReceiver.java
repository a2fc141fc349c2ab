/*
 * Runs the new-message check once each time the device reaches Wi-Fi after having lost all
 * connectivity. The "check" flag in the CSettings preferences is the gate between these two
 * events. It defaults to true, so the first Wi-Fi broadcast also runs a check. A mobile-data
 * connection leaves the flag unchanged.
 */
package com.valdavia.haafez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final SharedPreferences cSettings = context.getSharedPreferences("CSettings",Context.MODE_PRIVATE);

        final boolean check = cSettings.getBoolean("check",true);

        if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_WIFI && check) {

                SharedPreferences messageNumbers = context.getSharedPreferences("MessageNumbers",Context.MODE_PRIVATE);
                Log.e("network",messageNumbers.getInt("messageNumber",1)+"");
            // The last known message count is read from the same MessageNumbers preference that
            // NewMessageChecker2 updates when it finds newer messages.
            NewMessageChecker2 newCheck = new NewMessageChecker2(context,messageNumbers.getInt("messageNumber",1));
            newCheck.check();

            SharedPreferences.Editor cEditor = cSettings.edit();
            // Clearing the flag stops later Wi-Fi broadcasts from checking again until a
            // disconnect sets it back to true.
            cEditor.putBoolean("check", false);
            cEditor.commit();
        } else if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED){
            SharedPreferences.Editor cEditor = cSettings.edit();
            cEditor.putBoolean("check", true);
            cEditor.commit();
        }
    }
}
