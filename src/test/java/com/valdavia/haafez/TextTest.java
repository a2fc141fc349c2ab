package com.valdavia.haafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.icu.text.ArabicShaping;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import ir.valdavia.molana.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3, 12 and 18: the biography, the settings dialog and what it changes, clock and battery. */
public class TextTest extends AppTest {

	static boolean joined(CharSequence text) {
		return text.chars().anyMatch(c -> c >= 0xFE70 && c <= 0xFEFF);
	}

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
		CharSequence shown = ((TextView) divaan.findViewById(R.id.texttest1)).getText();
		assertTrue(joined(shown));
		assertEquals(new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(biography(divaan)), shown.toString());
		HomeTest.assertMenuKeyToggles(divaan);
		divaan.findViewById(R.id.top_left_option).performClick();
		assertTrue(divaan.getSlidingMenu().isShown());
		divaan.findViewById(R.id.backButtonDivaan).performClick();
		assertTrue(divaan.isFinishing());
	}

	@Test
	public void settingsDialogShowsTheStoredValuesAndKeepsChanges() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity()).setup();
		home.get().findViewById(R.id.imageButton5).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		Spinner font = (Spinner) settings.findViewById(R.id.spinner);
		SeekBar size = (SeekBar) settings.findViewById(R.id.seekBar);
		CheckBox fix = (CheckBox) settings.findViewById(R.id.checkBox);
		assertEquals(0, font.getSelectedItemPosition());
		assertEquals(2, size.getProgress());
		assertTrue(fix.isChecked());

		font.setSelection(1);
		shadowOf(home.get().getMainLooper()).idle();
		size.setProgress(6);
		fix.performClick();
		home.pause();
		assertEquals(18, home.get().getSharedPreferences("USERSETS", 0).getInt("FontSize", 0));

		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		next.findViewById(R.id.imageButton5).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(1, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
		assertEquals(6, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void settingsChangeHowPoemsBiographyTopicsAndMessagesShow() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity()).setup();
		home.pause();
		CharSequence welcome = TextTest.messageTitle();
		assertTrue("fix on: the messages are joined", joined(welcome));
		home.get().getSharedPreferences("USERSETS", 0).edit().putInt("FontNumber", 1).putInt("FontSize", 20)
				.putBoolean("fix_persian_enable", false).commit();

		TextView verse = (TextView) rows(PoemsTest.list(PoemsTest.openPoem("ms", 1, 0))).get(0).findViewById(R.id.row_title1);
		assertEquals(20f, verse.getTextSize(), 0.01);
		assertEquals(Typeface.DEFAULT, verse.getTypeface());
		DivaanActivity divaan = start(DivaanActivity.class, new Intent());
		assertEquals(biography(divaan), ((TextView) divaan.findViewById(R.id.texttest1)).getText().toString());
		Spinner topics = (Spinner) start(ContactActivity.class, new Intent()).findViewById(R.id.spinner_contact);
		assertEquals(divaan.getResources().getStringArray(R.array.contact_stats)[0], topics.getSelectedItem());
		assertNotEquals(welcome, TextTest.messageTitle());
		assertFalse(joined(TextTest.messageTitle()));
	}

	/** The title of the first message that the messages screen shows offline. */
	static CharSequence messageTitle() {
		shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Ac_Messages messages = start(Ac_Messages.class, new Intent());
		return ((TextView) messages.getListView().getChildAt(0).findViewById(R.id.message_title)).getText();
	}

	@Test
	public void clockAndBatteryShowPersianDigits() {
		launchHome();
		for (Class<? extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity> screen : java.util.Arrays.asList(
				DivaanActivity.class, MasnaviManaviPoemsListActivity.class, ShamsPoemsListActivity.class)) {
			android.app.Activity shown = start(screen, new Intent());
			assertTrue(((TextView) shown.findViewById(R.id.clock)).getText().toString().matches("[۰-۹]{2}:[۰-۹]{2}"));
			shown.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
			shadowOf(shown.getMainLooper()).idle();
			assertEquals("۹۰%", ((TextView) shown.findViewById(R.id.batt_percent)).getText().toString());
		}
	}
}
