/*
 * Drives the home screen through its buttons, the sliding side menu and key events, and checks
 * which activity each control starts, what intent it builds and whether the ad frame shows. The
 * helpers assertMenuKeyToggles and tap are shared, and PoemsTest also calls assertMenuKeyToggles.
 * Each test starts from launchHome, the restarted home screen after the first-launch copy.
 */
package com.valdavia.haafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import ir.valdavia.molana.R;
import ir.valdavia.molana.StoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, the side menu's links and the ad frame. */
public class HomeTest extends AppTest {

	/**
	 * Presses the menu key twice and expects the visibility to flip and then come back, so the
	 * check holds whether the menu starts open or closed.
	 */
	static void assertMenuKeyToggles(SlidingFragmentActivity screen) {
		int before = screen.getSlidingMenu().getVisibility();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, screen.getSlidingMenu().getVisibility());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(before, screen.getSlidingMenu().getVisibility());
	}

	/**
	 * Taps the view's centre in window coordinates with a down and up pair, so the touch reaches
	 * whatever lies on top at that spot, unlike performClick. The looper is then idled so that
	 * posted work runs before the next assertion.
	 */
	static void tap(Activity screen, View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(screen.getMainLooper()).idle();
	}

	@Test
	public void homeControlsOpenTheirScreensAndTheMenu() {
		MainActivity home = launchHome();
		// The menu is open on this first home screen. This tap reaching the button and closing the
		// menu shows that the open menu leaves the button free.
		tap(home, home.findViewById(R.id.top_left_option));
		assertEquals("the open menu leaves its button free", View.GONE, home.getSlidingMenu().getVisibility());
		// performClick skips touch routing, and a second press opens the menu again.
		home.findViewById(R.id.top_left_option).performClick();
		assertEquals(View.VISIBLE, home.getSlidingMenu().getVisibility());
		assertMenuKeyToggles(home);

		// Each home button must start the named screen, and that screen must answer the menu key
		// too.
		home.findViewById(R.id.upper_button).performClick();
		assertMenuKeyToggles(open(home, DivaanActivity.class));
		home.findViewById(R.id.ImageButton01).performClick();
		assertMenuKeyToggles(open(home, ShamsPoemsListActivity.class));
		home.findViewById(R.id.divaan).performClick();
		assertMenuKeyToggles(open(home, MasnaviManaviPoemsListActivity.class));
	}

	@Test
	public void sideMenuOpensAboutStoreAppLinksRateAndShare() {
		MainActivity home = launchHome();
		home.findViewById(R.id.menu_about_us).performClick();
		assertTrue(texts(open(home, AboutActivity.class).getWindow().getDecorView()).contains(home.getString(R.string.about)));
		home.findViewById(R.id.imageButton14).performClick();
		assertTrue(texts(open(home, StoreActivity.class).getWindow().getDecorView()).contains(home.getString(R.string.store_unavailable)));
		// Opening the store screen must not write the isPremium key at all.
		assertFalse("the store stand-in sells nothing", home.getSharedPreferences("USERSETS", Context.MODE_PRIVATE).contains("isPremium"));

		// Links and expected app ids pair up by index. The first three links are view intents, and
		// the rate link is an edit intent.
		int[] links = { R.id.hafez, R.id.karyar, R.id.tourist, R.id.rate_us };
		String[] apps = { "hafez", "karyar", "tourist", "molana" };
		for (int i = 0; i < links.length; i++) {
			home.findViewById(links[i]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(i < 3 ? Intent.ACTION_VIEW : Intent.ACTION_EDIT, intent.getAction());
			assertEquals(Uri.parse("http://cafebazaar.ir/app/?id=ir.valdavia." + apps[i]), intent.getData());
		}

		home.findViewById(R.id.moarrefi).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button wraps an intent in a chooser, and its subject and body come from string
		// resources.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.moarrefi_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(home.getString(R.string.moarrefi_body), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aMenuGivenOnlyItsActivityOpensScreensAndTheSettings() {
		MainActivity home = launchHome();
		// A second menu, built with only the activity, must still read the value the settings
		// dialog holds.
		MainActivityMenu menu = new MainActivityMenu(home);
		home.findViewById(R.id.imageButton55).performClick();
		open(home, ContactActivity.class);
		home.findViewById(R.id.imageButton5).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(4);
		// Seek bar progress 4 reads back as font size 16 through the menu made before the dialog
		// opened.
		assertEquals(16, menu.getFontSize());
	}

	@Test
	public void premiumFlagHidesTheAdFrame() {
		launchHome();
		// Book 1 of the ms database, in the CatID and dbName extras the category list reads.
		Intent book = new Intent().putExtra("CatID", 1).putExtra("dbName", "ms");
		assertEquals(View.VISIBLE, start(DivaanActivity.class, new Intent()).findViewById(R.id.adFrame).getVisibility());
		assertEquals(View.VISIBLE, start(MasnaviManaviPoemCatListActivity.class, book).findViewById(R.id.adFrame).getVisibility());

		// Writes the same USERSETS file the screens read. commit makes the flag land before the
		// next screen is built.
		SharedPreferences settings = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("USERSETS", Context.MODE_PRIVATE);
		settings.edit().putBoolean("isPremium", true).commit();
		assertEquals(View.GONE, start(DivaanActivity.class, new Intent()).findViewById(R.id.adFrame).getVisibility());
		assertEquals(View.GONE, start(MasnaviManaviPoemsListActivity.class, new Intent()).findViewById(R.id.adFrame).getVisibility());
		assertEquals(View.GONE, start(MasnaviManaviPoemCatListActivity.class, book).findViewById(R.id.adFrame).getVisibility());
	}
}
