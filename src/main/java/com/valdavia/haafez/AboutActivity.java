/*
 * Shows the about string resource in a single TextView that fills the whole screen, with no layout
 * file.
 */
package com.valdavia.haafez;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ir.valdavia.molana.R;

/**
 * A plain screen with the about text.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.about);
		setContentView(text);
	}
}
