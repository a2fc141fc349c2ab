// Stand-in for the SlidingMenu library's activity (not served by any registry): the menu layout
// goes into the activity's own window, so Activity.findViewById finds its views.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends Activity {

	private SlidingMenu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResID) {
		menu.addView(getLayoutInflater().inflate(layoutResID, menu, false));
		addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	public void toggle() {
		menu.toggle();
	}
}
