/*
 * Shows one poem from a SQLite database as a list of two-line rows, and lets the user mark it as a
 * favourite, share it, change the font size and swipe to the next or previous poem. onCreate reads
 * the poem's id, database name and number, and the caller's id and database-name arrays from the
 * launching Intent. It then loads and decrypts the two verse columns into the adapter, and reads
 * the favourite flag from a second database. The click handler, font buttons and fling handler all
 * work from the fields set here. Swiping starts a fresh copy of this activity for the neighbouring
 * entry and closes the current one.
 */
package com.valdavia.haafez;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.valdavia.haafez.UI.PersianTextView;

import ir.adad.Adad;
import ir.valdavia.molana.R;

public class MasnaviManaviPoemActivity extends SlidingFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener
{
	
	private static final String TAG = "ROBIN";
	SampleAdapter adapter;
	private Cursor cursor;
	String dbName;
	/**
	 * ids and dbNames are parallel arrays handed over by the list screen, and position indexes
	 * both; a swipe moves position by exactly one.
	 */
	int[] ids;
	String[] dbNames;
	private ListView lv;
	private int fontSize = 13;
	boolean isPremium = false;
	/**
	 * Mirrors the favourite column of table2 as 0 or 1, and decides both the star image and which
	 * message the toggle shows.
	 */
	int FAV = 0;
	/**
	 * Accumulates the whole poem as plain text while rows are built, so sharing needs no second
	 * query.
	 */
	String poem_body = "";
	private int PoemID = 1;
	private int dbNum = 2;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BatteryStatusReceiver mBatInfoReceiver = new BatteryStatusReceiver(
			this);
	/**
	 * A fling counts only if it travels more than MIN_DISTANCE pixels horizontally and faster than
	 * VELOCITY_THRESHOLD pixels per second.
	 */
	private int MIN_DISTANCE = 80;
	private float VELOCITY_THRESHOLD = 500;
	private GestureDetector mDetector;
	Dialog myDialog;
	int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before any rows are built or the ad check, so isPremium and fontSize already hold
		// saved values.
		loadData();
		
		// The window feature must be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_poem);
		mDetector = new GestureDetector(this);
		
		setBehindContentView(R.layout.menu_activity_poem);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		
		SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		// 110 is used only until the first layout pass has measured and stored a real width.
		int resumeMenuWidth = settings.getInt("MenuWidth", 110);
		menu.setBehindWidth(resumeMenuWidth);
		
		final ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
		ViewTreeObserver vto = ib.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			boolean	measured	= false;
			
			// Once laid out, size the menu to the button height and remember it
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				// The flag limits the resize and preference write to the first layout pass,
				// because the listener stays registered and fires on every later layout.
				if (measured == false)
				{
					SlidingMenu menu = getSlidingMenu();
					// The width comes from the height of imageButton55, not from the back button
					// this listener is attached to.
					ImageButton ib = (ImageButton) findViewById(R.id.imageButton55);
					menu.setBehindWidth(ib.getHeight());
					measured = true;
					
					SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("MenuWidth", ib.getHeight());
					editor.commit();
				}
			}
		});
		
		lv = (ListView) findViewById(R.id.poemTypes);
		lv.setOnItemClickListener(this);
		adapter = new SampleAdapter(this);
		
		// getExtras() must not be null, so this screen only works when launched with these extras.
		PoemID = getIntent().getExtras().getInt("PoemID");
		dbNum = getIntent().getExtras().getInt("dbNum");
		dbName = getIntent().getExtras().getString("dbName");
		ids = getIntent().getExtras().getIntArray("ListPoemIds");
		dbNames = getIntent().getExtras().getStringArray("ListDbNames");
		position = getIntent().getExtras().getInt("ListPosition");
		// The verse file name joins the name and number, for example "ms" and 2 give "ms2.db".
		DBManagerCostum dbManager = new DBManagerCostum(this, dbName + dbNum + ".db");
		Log.v(TAG, "Database is there with version: " + dbManager.getReadableDatabase().getVersion());
		
		String sql = "select * from table3 where table3_id=" + PoemID;
		try
		{
			SQLiteDatabase db = dbManager.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			Log.v(TAG, "Query Result:" + cursor);
			
			// Only the first matching row is read, and PoemID is expected to match exactly one
			// row.
			cursor.moveToFirst();
			String enc1 = cursor.getString(cursor.getColumnIndex("part1"));
			String enc2 = cursor.getString(cursor.getColumnIndex("part2"));
			Log.e(TAG, enc1);
			// Each column holds the whole poem; after decryption and splitting on newlines, line i
			// of part1 and line i of part2 form row i.
			String s1 = AESHelper.defaultCostumeDecrypt(enc1);
			String s2 = AESHelper.defaultCostumeDecrypt(enc2);
			String[] me1 = s1.split("\n");
			String[] me2 = s2.split("\n");
			for (int i = 0; i < me1.length; i++)
			{
				// noIcon and noNumber are both true, so getView skips both images and fills only
				// the two text views.
				adapter.add(new SampleItem(me1[i], me2[i], R.drawable.like, R.drawable.num2, true, true));
				// For lines "a" and "b", the text grows by "a\nb\n\n", so couplets are separated
				// by a blank line.
				poem_body = poem_body + me1[i];
				poem_body = poem_body + "\n";
				poem_body = poem_body + me2[i];
				poem_body = poem_body + "\n\n";
			}
			// A blank row is appended after the last couplet.
			adapter.add(new SampleItem("", "", R.drawable.like, R.drawable.num2, true, true));
			
			cursor.close();
			db.close();
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		dbManager.close();
		
		// Favourite flags always live in the database with suffix "1", whatever dbNum the verses
		// came from.
		DBManagerCostum dbManager2 = new DBManagerCostum(this, dbName + "1.db");
		try
		{
			String sql3 = "select * from table2 where table2_id=" + PoemID;
			SQLiteDatabase db = dbManager2.getWritableDatabase();
			Cursor cursor3 = db.rawQuery(sql3, null);
			cursor3.moveToFirst();
			if (cursor3.getInt(cursor3.getColumnIndex("favourite")) == 1)
			{
				FAV = 1;
			}
			cursor3.close();
			db.close();
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		dbManager2.close();
		setListAdapter(adapter);
		View v = findViewById(R.id.backButtonDivaan);
		v.setOnClickListener(this);
		v = findViewById(R.id.top_left_option);
		v.setOnClickListener(this);
		v = findViewById(R.id.imageButton55);
		v.setOnClickListener(this);
		
		v = findViewById(R.id.share_poem);
		v.setOnClickListener(this);
		v = findViewById(R.id.changeFontLarger);
		v.setOnClickListener(this);
		v = findViewById(R.id.changeFontSmaller);
		v.setOnClickListener(this);
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right away.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		ClockTask ct = new ClockTask(this);
		ct.execute();
		ImageView iv = (ImageView) findViewById(R.id.imageView5);
		if (FAV == 1)
			iv.setImageResource(R.drawable.fav_on);
		else
			iv.setImageResource(R.drawable.fav_off);
		// A premium user gets ads turned off and the ad container removed from the layout.
		if (isPremium)
		{
			Adad.setDisabled(true);
			v = findViewById(R.id.adFrame);
			v.setVisibility(View.GONE);
		}
	}
	
	private void loadData()
	{
		SharedPreferences sp = getSharedPreferences("USERSETS", MODE_PRIVATE);
		isPremium = sp.getBoolean("isPremium", false);
		Log.d(TAG, "Saved data: Tafsir = " + String.valueOf(isPremium));
		fontSize = sp.getInt("FontSize", 14);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.backButtonDivaan)
		{
			finish();
		}
		else if (v.getId() == R.id.imageButton55)
		{
			// The new value is worked out first; FAV itself changes only after the database write
			// and the message.
			int nFAV;
			if (FAV == 1)
				nFAV = 0;
			else
				nFAV = 1;
			Log.v(TAG, "FAV!");
			DBManagerCostum dbManager = new DBManagerCostum(this, dbName + "1.db");
			try
			{
				SQLiteDatabase db = dbManager.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("favourite", nFAV);
				db.update("table2", cv, "table2_id=" + PoemID, null);
				db.close();
			}
			catch (SQLiteException e)
			{
				e.printStackTrace();
			}
			dbManager.close();
			String text;
			// The message is chosen from the old FAV, so the first text appears when the poem was
			// not a favourite before the tap.
			if (FAV == 0)
				text = "به منتخبها افزوده شد!";
			else
				text = "از منتخبها حذف شد!";
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			FAV = nFAV;
			ImageView iv = (ImageView) findViewById(R.id.imageView5);
			if (FAV == 1)
				iv.setImageResource(R.drawable.fav_on);
			else
				iv.setImageResource(R.drawable.fav_off);
			
		}
		else if (v.getId() == R.id.top_left_option)
		{
			toggle();
		}
		else if (v.getId() == R.id.share_poem)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.poem_subject));
			
			intent.putExtra(Intent.EXTRA_TEXT, poem_body);
			
			// createChooser lets the user pick any app that accepts plain text.
			startActivity(Intent.createChooser(intent, "Share via"));
		}
		else if (v.getId() == R.id.changeFontLarger)
		{
			changeFontLarger();
		}
		else if (v.getId() == R.id.changeFontSmaller)
		{
			changeFontSmaller();
		}
	}
	
	private void changeFontLarger()
	{
		SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The new size is committed to USERSETS, and notifyDataSetChanged redraws the rows;
		// getView hands each PersianTextView those same preferences.
		fontSize++;
		editor.putInt("FontSize", fontSize);
		editor.commit();
		adapter.notifyDataSetChanged();
	}
	
	private void changeFontSmaller()
	{
		SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		fontSize--;
		editor.putInt("FontSize", fontSize);
		editor.commit();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy()
	{
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		
	}
	
	public void setListAdapter(SampleAdapter adapter)
	{
		lv.setAdapter(adapter);
	}
	
	public class SampleAdapter extends ArrayAdapter<SampleItem>
	{
		public SampleAdapter(Context context)
		{
			super(context, 0);
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			// Every row is disabled, so taps on lines are not treated as list clicks.
			return false;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (getItemViewType(position) == 1)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tafsir_row, null);
			else
			{
				// Recycled views are reused as is; every text view is set again below, so old
				// content does not show through.
				if (convertView == null)
				{
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.poem_row, null);
				}
				if (!getItem(position).noIcon)
				{
					ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
					icon.setImageResource(getItem(position).iconRes);
				}
				if (!getItem(position).noNumber)
				{
					ImageView iconNum = (ImageView) convertView.findViewById(R.id.row_iconNum);
					iconNum.setImageResource(getItem(position).numRes);
				}
				PersianTextView title = (PersianTextView) convertView.findViewById(R.id.row_title1);
				
				title.setText(getItem(position).tag1);
				// The preferences are passed on each bind, so a changed font size reaches recycled
				// rows too.
				SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
				title.setSettings(settings);
				PersianTextView title1 = (PersianTextView) convertView.findViewById(R.id.row_title2);
				title1.setSettings(settings);
				title1.setText(getItem(position).tag2);
			}
			return convertView;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			if (getItem(position).tag1 == "" && getItem(position).tag2 == "")
			{
			}
			return 0;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
	}
	
	private class SampleItem
	{
		public String tag1;
		public String tag2;
		public int iconRes;
		public int numRes;
		public boolean noIcon;
		public boolean noNumber;
		
		public SampleItem(String tag1, String tag2, int iconRes, int numRes, boolean noIcon, boolean noNumber)
		{
			this.tag1 = tag1;
			this.tag2 = tag2;
			this.iconRes = iconRes;
			this.numRes = numRes;
			this.noIcon = noIcon;
			this.noNumber = noNumber;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// The detector can report a fling without a start event, and such a fling is ignored.
		if (e1 == null || e2 == null)
			return false;
		// Like the list, a swipe opens poems above 10 only with the premium flag.
		if (e1.getX() - e2.getX() > MIN_DISTANCE && Math.abs(velocityX) > VELOCITY_THRESHOLD)
		{
			if (position + 1 < ids.length && (isPremium || ids[position + 1] <= 10))
			{
				Intent intent = new Intent(this, MasnaviManaviPoemActivity.class);
				intent.putExtra("PoemID", (ids[position + 1]));
				intent.putExtra("dbName", dbNames[position + 1]);
				// The database number is worked out for the target poem rather than copied from
				// this one.
				intent.putExtra("dbNum", MasnaviManaviPoemCatListActivity.dbNumFor(dbNames[position + 1], ids[position + 1]));
				intent.putExtra("ListPosition", position + 1);
				intent.putExtra("ListPoemIds", ids);
				intent.putExtra("ListDbNames", dbNames);
				startActivity(intent);
				// The current screen finishes, so swiping replaces screens instead of stacking
				// them.
				finish();
			}
			Log.d(TAG, "gesture: " + (PoemID + 1));
		}
		else if (e2.getX() - e1.getX() > MIN_DISTANCE && Math.abs(velocityX) > VELOCITY_THRESHOLD)
		{
			// Left to right goes back one entry; at position 0 nothing happens.
			if (position - 1 > -1 && (isPremium || ids[position - 1] <= 10))
			{
				Intent intent = new Intent(this, MasnaviManaviPoemActivity.class);
				intent.putExtra("PoemID", (ids[position - 1]));
				intent.putExtra("dbName", dbNames[position - 1]);
				intent.putExtra("dbNum", MasnaviManaviPoemCatListActivity.dbNumFor(dbNames[position - 1], ids[position - 1]));
				intent.putExtra("ListPosition", position - 1);
				intent.putExtra("ListPoemIds", ids);
				intent.putExtra("ListDbNames", dbNames);
				startActivity(intent);
				finish();
			}
			Log.d(TAG, "gesture: " + (PoemID - 1));
		}
		
		// Returns false even after it navigates.
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches outside the list go to the gesture detector, which calls back into onFling.
		return (mDetector != null) ? mDetector.onTouchEvent(event) : super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware menu key opens and closes the sliding menu instead of a default options
		// menu.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			
			toggle();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
