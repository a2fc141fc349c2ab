/*
 * Follows a fresh install from the launcher intent the manifest declares. The first MainActivity
 * copies the bundled databases, shows a toast and finishes after starting itself again. The second
 * copies nothing and shows the side menu open, and a later launch keeps the menu closed.
 */
package com.valdavia.haafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The first launch, and the README's start: the manifest's launcher activity on a fresh
 * install, printing what the home screen shows.
 */
public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchCopiesTheDatabasesRestartsOnceAndOpensTheMenu() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ir.valdavia.molana");
		// The class is looked up by name, so the test follows the manifest.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity first = (MainActivity) Robolectric.buildActivity(type, launcher).setup().get();
		assertTrue(first.isFinishing());
		assertEquals("دیتابیس ایجاد شد", ShadowToast.getTextOfLatestToast());
		// One copied file, sh9.db, is checked to show that the copy ran.
		assertTrue(first.getDatabasePath("sh9.db").exists());

		// Cleared, so that any toast from the second start would show.
		ShadowToast.reset();
		MainActivity home = open(first, MainActivity.class);
		assertTrue(!home.isFinishing());
		assertNull("no second copy", ShadowToast.getTextOfLatestToast());
		assertNull("no second restart", shadowOf(home).getNextStartedActivity());
		assertEquals(View.VISIBLE, home.getSlidingMenu().getVisibility());
		System.out.println("Home screen: " + texts(home.findViewById(ir.valdavia.molana.R.id.back)));
		System.out.println("Side menu (open on first launch): " + texts(home.getSlidingMenu()));

		// A later launch, with the databases in place, must neither finish nor open the menu.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(!again.isFinishing());
		assertEquals("the menu opens once", View.GONE, again.getSlidingMenu().getVisibility());
	}
}
