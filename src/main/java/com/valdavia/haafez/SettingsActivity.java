/*
 * A Dialog subclass that only passes its context upward.
 */
package com.valdavia.haafez;

import android.app.Dialog;
import android.content.Context;

public class SettingsActivity extends Dialog{

    public SettingsActivity(final Context context) {
        super(context);
    }
}
