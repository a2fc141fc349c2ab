/*
 * Handles a battery broadcast by writing the charge percentage, converted by Tools.fa_num, into
 * the batt_percent view of the activity given at construction.
 */
package com.valdavia.haafez;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import ir.valdavia.molana.R;

public class BatteryStatusReceiver extends BroadcastReceiver {

    Activity activity;

    public BatteryStatusReceiver(Activity _activity) {
        super();
        activity = _activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // E.g. level 45 and scale 50 give 90%; if both extras are missing, both default to -1 and
        // give 100%.
        int rawlevel = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);

        TextView tv = (TextView) activity.findViewById(R.id.batt_percent);
        tv.setText(Tools.fa_num((int) (rawlevel * 100.0 / scale) + "%"));
    }

}
