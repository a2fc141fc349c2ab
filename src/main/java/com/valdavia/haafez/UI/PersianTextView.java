package com.valdavia.haafez.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the layouts use for Persian text. setSettings applies the user's font and
 * size from the settings dialog.
 */
public class PersianTextView extends TextView {

	/** In the order of the settings dialog's font spinner: droid.ttf, then the system's default. */
	private static final int FONT_DROID = 0;

	/** droid.ttf, read from the assets once: setSettings runs on every bind of a list row. */
	private static Typeface droid;

	public PersianTextView(Context context) {
		super(context);
	}

	public PersianTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersianTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSettings(SharedPreferences settings) {
		setTextSize(settings.getInt("FontSize", 14));
		if (settings.getInt("FontNumber", 0) == FONT_DROID) {
			if (droid == null)
				droid = Typeface.createFromAsset(getContext().getAssets(), "droid.ttf");
			setTypeface(droid);
		} else {
			setTypeface(Typeface.DEFAULT);
		}
	}
}
