/*
 * Walks the poem screens over the sample data in the copied ms and sh databases: the book and
 * collection lists, a category's poems, the poem screen and its swipes, search, favourites and
 * Tafsir. Helpers build a category intent from CatID and dbName, read list rows through their
 * adapter, read the resource behind a row icon, and query table2's favourite column directly in
 * dbName + "1.db". Some poems open only when USERSETS holds isPremium, so several tests set that
 * flag partway through and then open poems again.
 */
package com.valdavia.haafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.valdavia.molana.R;
import ir.valdavia.molana.StoreActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lists, the poem screen, search, favourites and Tafsir. */
public class PoemsTest extends AppTest {

	/**
	 * The extras that MasnaviManaviPoemCatListActivity reads: CatID picks the category, and dbName
	 * picks the database family, ms or sh.
	 */
	static Intent category(int catId, String dbName) {
		return new Intent().putExtra("CatID", catId).putExtra("dbName", dbName);
	}

	/**
	 * The poem and category screens all use the poemTypes list id.
	 */
	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.poemTypes);
	}

	/**
	 * Titles as the adapter binds them, with any numbering such as "1- " the list adds.
	 */
	static List<String> titles(Activity screen) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(list(screen)))
			out.add(((TextView) row.findViewById(R.id.row_title)).getText().toString());
		return out;
	}

	/**
	 * The resource id the drawable was created from, so icons such as like and dislike compare as
	 * ids.
	 */
	static int iconOf(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the flag straight from the file, not from any screen. Only dbName + "1.db" is read, so
	 * the tests pass poem ids whose rows are there. A value of 1 marks a favourite and 0 does not.
	 */
	static int favourite(String dbName, int poemId) {
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(dbName + "1.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select favourite from table2 where table2_id=?", new String[] { "" + poemId });
		// The moveToFirst result is not checked, so a poem id with no row makes getInt throw.
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		db.close();
		return value;
	}

	/**
	 * Clicks the row at that position in the category list and builds the poem screen it starts.
	 */
	static MasnaviManaviPoemActivity openPoem(String dbName, int catId, int position) {
		MasnaviManaviPoemCatListActivity cat = start(MasnaviManaviPoemCatListActivity.class, category(catId, dbName));
		shadowOf(list(cat)).performItemClick(position);
		return open(cat, MasnaviManaviPoemActivity.class);
	}

	/**
	 * The first row's two half-lines joined as "a / b", the form the expected verses use.
	 */
	static String firstVerse(MasnaviManaviPoemActivity poem) {
		View row = rows(list(poem)).get(0);
		return ((TextView) row.findViewById(R.id.row_title1)).getText() + " / " + ((TextView) row.findViewById(R.id.row_title2)).getText();
	}

	/**
	 * A quick drag at one height through a midpoint. From 300 to 60 goes leftward and opens the
	 * next poem, and from 60 to 300 opens the previous one.
	 */
	static void swipe(Activity screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = 440;
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void bookAndCollectionRowsOpenTheirCategory() {
		MainActivity home = launchHome();
		home.findViewById(R.id.divaan).performClick();
		MasnaviManaviPoemsListActivity books = open(home, MasnaviManaviPoemsListActivity.class);
		// Six books. Row 2 is the third, so the category it opens has CatID 3.
		assertEquals(6, list(books).getAdapter().getCount());
		shadowOf(list(books)).performItemClick(2);
		MasnaviManaviPoemCatListActivity book3 = open(books, MasnaviManaviPoemCatListActivity.class);
		assertEquals(3, book3.getIntent().getIntExtra("CatID", 0));
		assertEquals(Arrays.asList("1- نی‌زن", "2- پرنده"), titles(book3));

		home.findViewById(R.id.ImageButton01).performClick();
		ShamsPoemsListActivity shams = open(home, ShamsPoemsListActivity.class);
		// Row 3 of the collection list opens the robaiat category of the sh database.
		shadowOf(list(shams)).performItemClick(3);
		MasnaviManaviPoemCatListActivity robaiat = open(shams, MasnaviManaviPoemCatListActivity.class);
		assertEquals("sh", robaiat.getIntent().getStringExtra("dbName"));
		assertEquals(Arrays.asList("1- رباعی یک", "2- رباعی دو"), titles(robaiat));
	}

	@Test
	public void categoryListsItsPoemsNumberedWithIconsAndAnEmptyOneSaysSo() {
		launchHome();
		MasnaviManaviPoemCatListActivity book1 = start(MasnaviManaviPoemCatListActivity.class, category(1, "ms"));
		// Rows are numbered from 1 by position, and each starts with the dislike icon because none
		// is a favourite yet.
		assertEquals(Arrays.asList("1- چراغ صبح", "2- رود", "3- درخت", "4- کاروان"), titles(book1));
		for (View row : rows(list(book1)))
			assertEquals(R.drawable.dislike, iconOf(row, R.id.row_icon));

		// Deleting category 6's poems from the file itself makes the screen show its no-results
		// row.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(book1.getDatabasePath("ms1.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.delete("table2", "table1_id=?", new String[] { "6" });
		db.close();
		MasnaviManaviPoemCatListActivity empty = start(MasnaviManaviPoemCatListActivity.class, category(6, "ms"));
		assertEquals(Arrays.asList("موردی یافت نشد."), titles(empty));
		assertEquals("موردی یافت نشد.", ShadowToast.getTextOfLatestToast());
		// The message row is not a poem, so clicking it starts nothing.
		shadowOf(list(empty)).performItemClick(0);
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void rowIconFlipsThePoemsFavourite() {
		launchHome();
		MasnaviManaviPoemCatListActivity book1 = start(MasnaviManaviPoemCatListActivity.class, category(1, "ms"));
		// getChildAt returns the laid-out row, whose click must write to the database, while
		// rows() binds fresh views to show the stored state.
		View row = list(book1).getChildAt(1);
		row.findViewById(R.id.row_icon_frame).performClick();
		// The second row is poem id 2. One click sets its favourite to 1, and the next click sets
		// it back to 0.
		assertEquals(1, favourite("ms", 2));
		assertEquals(R.drawable.like, iconOf(rows(list(book1)).get(1), R.id.row_icon));
		row.findViewById(R.id.row_icon_frame).performClick();
		assertEquals(0, favourite("ms", 2));
		assertEquals(R.drawable.dislike, iconOf(rows(list(book1)).get(1), R.id.row_icon));
	}

	@Test
	public void poemsOpenFromTheirFileAndAbove10OnlyWithPremium() {
		launchHome();
		MasnaviManaviPoemActivity poem = openPoem("ms", 1, 0);
		// The poem screen receives its file number as dbNum, and book 1's first poem is in file 2.
		assertEquals(2, poem.getIntent().getIntExtra("dbNum", 0));
		assertEquals("صبح آمد با پیامی از چراغ / گفت برخیز و بیا تا سوی باغ", firstVerse(poem));

		MasnaviManaviPoemCatListActivity book1 = start(MasnaviManaviPoemCatListActivity.class, category(1, "ms"));
		// The row's own open button starts the poem, as a row click does.
		list(book1).getChildAt(1).findViewById(R.id.imageButton15).performClick();
		assertEquals("رود می‌رفت و به دریا می‌رسید / هر قدم آواز دریا می‌شنید", firstVerse(open(book1, MasnaviManaviPoemActivity.class)));

		// Row 3 needs premium: a payment dialog shows and nothing starts.
		shadowOf(list(book1)).performItemClick(3);
		Dialog payment = ShadowDialog.getLatestDialog();
		assertTrue(payment.isShowing());
		assertNull(shadowOf(book1).getNextStartedActivity());
		// Declining only closes the dialog. Accepting opens the store and finishes the category
		// list.
		payment.findViewById(R.id.noPaymentButton).performClick();
		assertFalse(payment.isShowing());
		shadowOf(list(book1)).performItemClick(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.okPaymentButton).performClick();
		open(book1, StoreActivity.class);
		assertTrue(book1.isFinishing());

		// With the flag set, premium poems open from both databases.
		book1.getSharedPreferences("USERSETS", Context.MODE_PRIVATE).edit().putBoolean("isPremium", true).commit();
		assertEquals("مرغ جان از قفس تن پر کشید / تا به باغ عشق بی‌پایان رسید", firstVerse(openPoem("ms", 3, 1)));
		assertEquals("در باغ دلم گل ز نسیم تو شکفته است / هر راز که در سینه عشق است نهفته است", firstVerse(openPoem("sh", 1, 2)));
	}

	@Test
	public void poemScreenFavouriteShareFontSizeBackAndMenu() {
		// A controller, so the home screen can be paused before the font change and resumed after
		// it.
		ActivityController<MainActivity> home = homeController();
		home.pause().stop();
		MasnaviManaviPoemActivity poem = openPoem("ms", 1, 0);
		// fav_off and fav_on follow the favourite column, and the change also shows on a fresh
		// screen for the same poem.
		assertEquals(R.drawable.fav_off, iconOf(poem.getWindow().getDecorView(), R.id.imageView5));
		poem.findViewById(R.id.imageButton55).performClick();
		assertEquals("به منتخبها افزوده شد!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favourite("ms", 1));
		assertEquals(R.drawable.fav_on, iconOf(poem.getWindow().getDecorView(), R.id.imageView5));
		assertEquals(R.drawable.fav_on, iconOf(openPoem("ms", 1, 0).getWindow().getDecorView(), R.id.imageView5));
		poem.findViewById(R.id.imageButton55).performClick();
		assertEquals("از منتخبها حذف شد!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourite("ms", 1));

		poem.findViewById(R.id.share_poem).performClick();
		// The shared text puts each half-verse on its own line and follows each verse with a blank
		// line.
		Intent share = shadowOf(poem).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("صبح آمد با پیامی از چراغ\nگفت برخیز و بیا تا سوی باغ\n\nعشق را در خانه دل جای ده\nخستگان راه را مأوای ده\n\n",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// Each press moves the size by 1 from the default 14 and saves it: one larger gives 15,
		// then two smaller give 13.
		poem.findViewById(R.id.changeFontLarger).performClick();
		shadowOf(poem.getMainLooper()).idle();
		assertEquals(15f, ((TextView) list(poem).getChildAt(0).findViewById(R.id.row_title1)).getTextSize(), 0.01);
		poem.findViewById(R.id.changeFontSmaller).performClick();
		poem.findViewById(R.id.changeFontSmaller).performClick();
		shadowOf(poem.getMainLooper()).idle();
		assertEquals(13f, ((TextView) list(poem).getChildAt(0).findViewById(R.id.row_title2)).getTextSize(), 0.01);
		assertEquals(13, poem.getSharedPreferences("USERSETS", Context.MODE_PRIVATE).getInt("FontSize", 0));
		// Cycling the home screen through restart, resume and pause must leave the size the poem
		// screen saved.
		home.restart().resume().pause();
		assertEquals(13, poem.getSharedPreferences("USERSETS", Context.MODE_PRIVATE).getInt("FontSize", 0));
		assertEquals(13f, ((TextView) rows(list(openPoem("ms", 2, 0))).get(0).findViewById(R.id.row_title1)).getTextSize(), 0.01);
		// The settings dialog shows the saved size 13 as seek bar progress 1.
		home.resume().get().findViewById(R.id.imageButton5).performClick();
		assertEquals(1, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar)).getProgress());

		HomeTest.assertMenuKeyToggles(poem);
		poem.findViewById(R.id.backButtonDivaan).performClick();
		assertTrue(poem.isFinishing());
	}

	@Test
	public void swipeOpensTheNextAndPreviousPoemOfTheList() {
		MainActivity home = launchHome();
		MasnaviManaviPoemActivity second = openPoem("ms", 1, 1);
		// Swiping left on the second poem finishes it and opens the third, and swiping right on
		// the third opens the second.
		swipe(second, 300, 60);
		assertTrue(second.isFinishing());
		MasnaviManaviPoemActivity third = open(second, MasnaviManaviPoemActivity.class);
		assertEquals("آن درخت پیر در صحرا بماند / سایه بر هر رهگذر آرام راند", firstVerse(third));
		swipe(third, 60, 300);
		assertEquals("رود می‌رفت و به دریا می‌رسید / هر قدم آواز دریا می‌شنید", firstVerse(open(third, MasnaviManaviPoemActivity.class)));

		// The poem after book 3's first needs premium, so without it the swipe starts nothing.
		MasnaviManaviPoemActivity ney = openPoem("ms", 3, 0);
		swipe(ney, 300, 60);
		assertNull("poem 260 needs the premium flag", shadowOf(ney).getNextStartedActivity());
		ney.getSharedPreferences("USERSETS", Context.MODE_PRIVATE).edit().putBoolean("isPremium", true).commit();
		ney = openPoem("ms", 3, 0);
		swipe(ney, 300, 60);
		assertEquals("مرغ جان از قفس تن پر کشید / تا به باغ عشق بی‌پایان رسید", firstVerse(open(ney, MasnaviManaviPoemActivity.class)));

		// Favourites from both databases form one list. Swiping steps through it from ms to sh,
		// and the favourite icon comes along.
		openPoem("ms", 2, 1).findViewById(R.id.imageButton55).performClick();
		openPoem("sh", 1, 1).findViewById(R.id.imageButton55).performClick();
		home.findViewById(R.id.imageButton15).performClick();
		MasnaviManaviPoemCatListActivity favs = open(home, MasnaviManaviPoemCatListActivity.class);
		shadowOf(list(favs)).performItemClick(0);
		MasnaviManaviPoemActivity rain = open(favs, MasnaviManaviPoemActivity.class);
		swipe(rain, 300, 60);
		MasnaviManaviPoemActivity saqi = open(rain, MasnaviManaviPoemActivity.class);
		assertEquals("ای ساقی جان باده بیاور که سحر شد / هر غم که به دل بود ز دیدار تو در شد", firstVerse(saqi));
		assertEquals(R.drawable.fav_on, iconOf(saqi.getWindow().getDecorView(), R.id.imageView5));
		swipe(saqi, 60, 300);
		assertEquals("ابر آمد بر زمین باران گریست / خاک خندید و ندانست این ز کیست", firstVerse(open(saqi, MasnaviManaviPoemActivity.class)));
	}

	static MasnaviManaviPoemCatListActivity search(MainActivity home, String text) {
		((EditText) home.findViewById(R.id.searchText)).setText(text);
		home.findViewById(R.id.searchButton1).performClick();
		return open(home, MasnaviManaviPoemCatListActivity.class);
	}

	@Test
	public void searchFindsPoemsInEveryFileOrSaysWhy() {
		MainActivity home = launchHome();
		// Search covers every file of both databases, and its results carry no numbering, unlike
		// category rows.
		assertEquals(Arrays.asList("چراغ صبح", "پایان", "کاروان", "پرنده", "دریا", "غزل رقص", "رباعی یک", "غزل باغ"),
				titles(search(home, "عشق")));
		assertEquals(Arrays.asList("موردی یافت نشد."), titles(search(home, "قطار")));
		assertEquals("موردی یافت نشد.", ShadowToast.getTextOfLatestToast());
		// An empty query gives a notice row which, like the no-results row, opens nothing.
		MasnaviManaviPoemCatListActivity empty = search(home, "");
		assertEquals(Arrays.asList("شما در بخش جستجو متنی را وارد نکردید."), titles(empty));
		shadowOf(list(empty)).performItemClick(0);
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void favouritesListBothDatabasesAndFollowChanges() {
		MainActivity home = launchHome();
		openPoem("ms", 1, 0).findViewById(R.id.imageButton55).performClick();
		openPoem("sh", 2, 0).findViewById(R.id.imageButton55).performClick();
		home.findViewById(R.id.imageButton15).performClick();
		// Built with a controller, so it can be stopped and restarted to pick up changes made
		// elsewhere.
		ActivityController<MasnaviManaviPoemCatListActivity> favs = Robolectric.buildActivity(
				MasnaviManaviPoemCatListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		assertEquals(Arrays.asList("1- چراغ صبح", "1- نور"), titles(favs.get()));

		// Clearing a favourite from this list removes its row at once and resets the column to 0.
		list(favs.get()).getChildAt(0).findViewById(R.id.row_icon_frame).performClick();
		assertEquals(Arrays.asList("1- نور"), titles(favs.get()));
		assertEquals(0, favourite("ms", 1));

		favs.pause().stop();
		// A favourite added while the list is stopped appears once the list restarts.
		openPoem("ms", 1, 1).findViewById(R.id.imageButton55).performClick();
		favs.restart().resume();
		assertEquals(Arrays.asList("1- رود", "1- نور"), titles(favs.get()));
	}

	@Test
	public void tafsirShowsTheFaalTextOfItsPoem() {
		launchHome();
		// The text is wrapped in fixed line breaks, one before and three after.
		TafsirActivity tafsir = start(TafsirActivity.class, new Intent().putExtra("PoemID", 2130));
		assertEquals("\nای صاحب فال، روزهای روشنی در پیش داری؛ صبور باش و به دل خود اعتماد کن.\n\n\n",
				((TextView) tafsir.findViewById(R.id.tafsirText)).getText().toString());
		HomeTest.assertMenuKeyToggles(tafsir);
		// An id with no Faal row leaves the text view empty.
		tafsir = start(TafsirActivity.class, new Intent().putExtra("PoemID", 2129 + 99));
		assertEquals("a poem with no Faal row keeps the empty text", "",
				((TextView) tafsir.findViewById(R.id.tafsirText)).getText().toString());
	}
}
