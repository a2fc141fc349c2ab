/*
 * Drives the app's screens under Robolectric. It checks that the biography, poem rows, contact
 * topics and message titles are reshaped into joined presentation forms only while the settings
 * checkbox is on. It also checks that the settings dialog stores font, size and checkbox on pause
 * and shows them again on a new launch. Last, it checks that the clock and battery headers show
 * Persian digits and that a destroyed screen's clock stops. The helpers below build the expected
 * text or open a screen and read the first item it shows.
 */
package com.valdavia.haafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ir.valdavia.molana.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The biography, the settings dialog and what it changes, clock and battery. */
public class TextTest extends AppTest {

	/** Every letter of the text stands in its joined presentation form. */
	static boolean joined(CharSequence text) {
		// Presentation forms start at 0xFB50, so every letter must lie at or above it; text with
		// no letters at all counts as not joined.
		return text.chars().anyMatch(Character::isLetter) && text.chars().noneMatch(c -> Character.isLetter(c) && c < 0xFB50);
	}

	/**
	 * The expected raw text: a leading newline, then each item of R.array.biography followed by a
	 * blank line.
	 */
	static String biography(DivaanActivity divaan) {
		String text = "\n";
		for (String item : divaan.getResources().getStringArray(R.array.biography))
			text += item + "\n\n";
		return text;
	}

	@Test
	public void biographyShowsWithJoinedLettersBackAndMenu() throws Exception {
		MainActivity home = launchHome();
		home.findViewById(R.id.upper_button).performClick();
		DivaanActivity divaan = open(home, DivaanActivity.class);
		String shown = ((TextView) divaan.findViewById(R.id.texttest1)).getText().toString();
		assertTrue(joined(shown));
		// The screen reshapes the whole built string, newlines included, not item by item.
		assertEquals(PS.reshape(biography(divaan)), shown);
		assertTrue("کودکی", shown.contains("\uFB90\uFEEE\uFEA9\uFB90\uFBFD"));
		HomeTest.assertMenuKeyToggles(divaan);
		divaan.findViewById(R.id.top_left_option).performClick();
		assertTrue(divaan.getSlidingMenu().isShown());
		// The back button finishes the activity instead of opening another screen.
		divaan.findViewById(R.id.backButtonDivaan).performClick();
		assertTrue(divaan.isFinishing());
	}

	@Test
	public void persianLettersTakeTheFormsTheirNeighboursCallFor() {
		// The expected output keeps the spaces and the U+200C between words in place, so reshaping
		// replaces letters one for one.
		assertEquals("\uFB58\uFBFF\uFB7D\uFB8F \uFEB3\uFB59\uFBFF\uFEAA \uFB7C\uFB57 \uFE97\uFEEE\uFB56 \uFB90\uFEEE\uFB7A "
				+ "\uFB94\uFB7B \uFEE3\uFB8B\uFB94\uFE8E\uFEE5 \uFB8A\uFEAD\uFED1 \uFEB7\uFB91\uFEAE \uFEA7\uFE8E\uFB8E "
				+ "\uFEB3\uFEE8\uFB93 \uFEE7\uFB95\uFE8E\uFEE9 \uFE91\uFEAE\uFB92 \uFBFE\uFE8E\uFEAD \uFEE7\uFBFD "
				+ "\uFEAD\uFEED\uFBFC \uFEB3\uFEFC\uFEE1 \uFEE3\uFBFD\u200C\uFEAD\uFEED\uFEA9",
				PS.reshape("پیچک سپید چپ توپ کوچ گچ مژگان ژرف شکر خاک سنگ نگاه برگ یار نی روی سلام می‌رود"));
	}

	@Test
	public void settingsDialogShowsTheStoredValuesAndKeepsChanges() {
		ActivityController<MainActivity> home = homeController();
		home.get().findViewById(R.id.imageButton5).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		Spinner font = (Spinner) settings.findViewById(R.id.spinner);
		SeekBar size = (SeekBar) settings.findViewById(R.id.seekBar);
		CheckBox fix = (CheckBox) settings.findViewById(R.id.checkBox);
		// Defaults on first launch: the first font, progress 2 and the checkbox on.
		assertEquals(0, font.getSelectedItemPosition());
		assertEquals(2, size.getProgress());
		assertTrue(fix.isChecked());

		font.setSelection(1);
		// Spinner selection callbacks are posted to the main looper, so it is idled for the font
		// change to take effect.
		shadowOf(home.get().getMainLooper()).idle();
		size.setProgress(6);
		fix.performClick();
		home.pause();
		// The values are saved by the pause; progress 6 is stored as FontSize 18.
		assertEquals(18, home.get().getSharedPreferences("USERSETS", Context.MODE_PRIVATE).getInt("FontSize", 0));

		// A fresh MainActivity must read the stored values back rather than show the defaults.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		next.findViewById(R.id.imageButton5).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(1, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
		assertEquals(6, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void settingsChangeHowPoemsBiographyTopicsAndMessagesShow() {
		ActivityController<MainActivity> home = homeController();
		// Pausing first lets the welcome title be read under the default settings, with the fix
		// on.
		home.pause();
		CharSequence welcome = messageTitle();
		assertTrue("fix on: the messages are joined", joined(welcome));
		home.resume().get().findViewById(R.id.imageButton5).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((Spinner) settings.findViewById(R.id.spinner)).setSelection(1);
		shadowOf(home.get().getMainLooper()).idle();
		((SeekBar) settings.findViewById(R.id.seekBar)).setProgress(8);
		settings.findViewById(R.id.checkBox).performClick();
		home.pause();

		// Progress 8 and font 1 show as a 20-pixel text size and the default typeface in the first
		// verse row.
		TextView verse = (TextView) rows(PoemsTest.list(PoemsTest.openPoem("ms", 1, 0))).get(0).findViewById(R.id.row_title1);
		assertEquals(20f, verse.getTextSize(), 0.01);
		assertEquals(Typeface.DEFAULT, verse.getTypeface());
		DivaanActivity divaan = start(DivaanActivity.class, new Intent());
		// With the fix off, the biography is shown exactly as the resources hold it.
		assertEquals(biography(divaan), ((TextView) divaan.findViewById(R.id.texttest1)).getText().toString());
		String topic = divaan.getResources().getStringArray(R.array.contact_stats)[0];
		assertEquals(topic, firstTopic());
		assertNotEquals(welcome, messageTitle());
		assertFalse(joined(messageTitle()));

		// The dialog belongs to home, so home is resumed to turn the fix back on and paused again
		// to save it.
		home.resume();
		settings.findViewById(R.id.checkBox).performClick();
		home.pause();
		assertEquals(PS.reshape(biography(divaan)), ((TextView) start(DivaanActivity.class, new Intent()).findViewById(R.id.texttest1)).getText().toString());
		assertEquals("\uFB58\uFBFF\uFEB8\uFEE8\uFEEC\uFE8E\uFEA9", firstTopic());
		// With the fix on again, the message title matches the one read at the start.
		assertEquals(welcome, messageTitle());
	}

	static Object firstTopic() {
		// A new ContactActivity is started on each call, so it reflects the settings saved at that
		// moment.
		return ((Spinner) start(ContactActivity.class, new Intent()).findViewById(R.id.spinner_contact)).getSelectedItem();
	}

	/** The title of the first message that the messages screen shows offline. */
	static CharSequence messageTitle() {
		// Clearing the active network info makes the device look offline before the messages
		// screen starts.
		shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Ac_Messages messages = start(Ac_Messages.class, new Intent());
		return ((TextView) messages.getListView().getChildAt(0).findViewById(R.id.message_title)).getText();
	}

	/** The time now as the headers show it. */
	static String now() {
		// The time is formatted as hh:mm on a 12-hour clock. Each ASCII digit d is then replaced
		// by the character at index d of the Persian digit string, and the colon is kept.
		StringBuilder time = new StringBuilder(new SimpleDateFormat("hh:mm").format(new Date()));
		for (int i = 0; i < time.length(); i++)
			if (Character.isDigit(time.charAt(i)))
				time.setCharAt(i, "۰۱۲۳۴۵۶۷۸۹".charAt(time.charAt(i) - '0'));
		return time.toString();
	}

	@Test
	public void clockAndBatteryShowPersianDigits() throws Exception {
		launchHome();
		for (Class<? extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity> screen : java.util.Arrays.asList(
				DivaanActivity.class, MasnaviManaviPoemsListActivity.class, ShamsPoemsListActivity.class)) {
			// The time is read before and after the screen starts, so a minute turning over during
			// the start still passes.
			String before = now();
			android.app.Activity shown = start(screen, new Intent());
			String clock = ((TextView) shown.findViewById(R.id.clock)).getText().toString();
			assertTrue(clock, clock.equals(before) || clock.equals(now()));
			// Level 45 of scale 50 is 90 percent, which must show in Persian digits with a percent
			// sign.
			shown.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
			// Idling the looper delivers the broadcast to the screen's receiver.
			shadowOf(shown.getMainLooper()).idle();
			assertEquals("۹۰%", ((TextView) shown.findViewById(R.id.batt_percent)).getText().toString());
		}
		ActivityController<DivaanActivity> closed = Robolectric.buildActivity(DivaanActivity.class).setup();
		TextView clock = (TextView) closed.pause().stop().destroy().get().findViewById(R.id.clock);
		long tick = System.currentTimeMillis() + 1500;
		// The first wait lets any pending tick run before the clock is blanked. The second wait
		// gives another tick the chance to overwrite it, which must not happen after destroy.
		waitFor(() -> System.currentTimeMillis() > tick);
		clock.setText("");
		waitFor(() -> System.currentTimeMillis() > tick + 1500);
		assertEquals("a closed screen's clock stops", "", clock.getText().toString());
	}
}
