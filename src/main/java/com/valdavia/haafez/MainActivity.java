/*
 * Home screen with a left sliding menu whose buttons and settings window are handled by
 * MainActivityMenu. onCreate probes ms2.db with a query. If that throws, it copies fifteen bundled
 * databases from assets, restarts itself, and skips the rest of setup; otherwise it opens the menu
 * once on first launch. The menu's font number, font size and Persian-fix flag are written to
 * "USERSETS" in onPause and onStop, and onResume puts the saved size back on the settings seek
 * bar. The main buttons open the biography, Shams and Masnavi list screens.
 */
package com.valdavia.haafez;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import ir.valdavia.molana.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {

	private static final String TAG = "NIMA";
	/**
	 * Views whose bitmap backgrounds get their own drawable state; filled in onCreate only after
	 * the database probe succeeds.
	 */
	ArrayList<View> listOfFixBackground;
	/**
	 * Created in onCreate before the probe can return early, so onResume and updateSettings always
	 * find it set.
	 */
	MainActivityMenu ma;

	@Override
	protected void onResume() {
		super.onResume();
		// the poem screen stores the size with its buttons: the menu takes it before a pause writes it
		int fontSize = getSharedPreferences("USERSETS", MODE_PRIVATE).getInt("FontSize", ma.getFontSize());
		((SeekBar) ma.sa.findViewById(R.id.seekBar)).setProgress(fontSize - 12);
		ma.font_size = fontSize;
	}

	/**
	 * Works on listOfFixBackground as filled in onCreate.
	 */
	public void fixListOfBackground(ArrayList<View> list ) {
	

		for (View view : listOfFixBackground) {
			MainActivity.fixBackgroundRepeat(view);
		}	
	}
	
	/**
	 * Views that are null, have no background, or have a non-bitmap background are left unchanged;
	 * the log line runs for any non-null background, even one that is not changed.
	 */
	public static void fixBackgroundRepeat(View view) {
	    if (view != null) {
	        Drawable bg = view.getBackground();
	        if (bg != null) {
	        	Log.d(TAG, "Background fixed");
	            if (bg instanceof BitmapDrawable) {
	                BitmapDrawable bmp = (BitmapDrawable) bg;
	                bmp.mutate(); // make sure that we aren't sharing state anymore
	                view.setBackgroundDrawable(bmp);
	            }
	        }
	    }
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_main);
	
		setBehindContentView(R.layout.menu_activity_main);
		// Must follow setBehindContentView, because the menu constructor finds its buttons in the
		// inflated menu layout through this activity.
		ma = new MainActivityMenu(this,this);

		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		

		
		ImageButton ib = (ImageButton) findViewById(R.id.divaan);
		ib.setOnClickListener(this);
		
		View v = findViewById(R.id.top_left_option);
		v.setOnClickListener(this);
	
		ib = (ImageButton) findViewById(R.id.ImageButton01);
		ib.setOnClickListener(this);
		ib = (ImageButton) findViewById(R.id.upper_button);
		ib.setOnClickListener(this);
		

		
		// probe the database; if it cannot be read, copy all databases from assets
		try {
			String databaseName = "ms2.db";
			DBManagerCostum dbManager = new DBManagerCostum(this, databaseName);
			Log.v(TAG,"Database is there with version: " + dbManager.getReadableDatabase().getVersion() );
			String sql= "select * from table3 where table3_id=1";
			SQLiteDatabase db = dbManager.getReadableDatabase();
			Cursor cursor= db.rawQuery(sql, null);
			cursor.moveToFirst();
			// Reading part1 of row 1 throws if the file, table, row or column is missing; for
			// example, an empty result makes moveToFirst return false and this read fail, which
			// routes to the copy branch.
			cursor.getString(cursor.getColumnIndex("part1"));
			Log.v(TAG,"Query Result:" + cursor);
			cursor.close();
			db.close();
			dbManager.close();
		} catch ( Exception e ) {
			e.printStackTrace();
			// Because the catch takes any Exception, every probe failure, including a missing
			// database file, triggers the full copy.
			copyDatabaseAll();
			// this instance is finishing: the restarted one opens the menu on first launch
			return;
		}
		
		listOfFixBackground = new ArrayList<View>();
		v = findViewById(R.id.back);
		listOfFixBackground.add( v );
		
		//open the menu on first launch
		SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		// Defaults to true so a fresh install opens the menu; the flag is cleared at once so later
		// launches do not.
		boolean  first_time =  settings.getBoolean("FirstTime", true);
		if ( first_time ) {
			toggle();
			
			SharedPreferences.Editor editor = getSharedPreferences("USERSETS", MODE_PRIVATE).edit();
			editor.putBoolean("FirstTime",  false);
			editor.commit();
		}
		
	}


	/**
	 * Copies each bundled database in turn; a failing copy is logged inside copyDatabase and the
	 * rest still run. It then shows a success toast and restarts the activity so the probe in
	 * onCreate runs against the new files.
	 */
	private void copyDatabaseAll() {
		copyDatabase("ms1.db");
		copyDatabase("ms2.db");
		copyDatabase("ms3.db");
		copyDatabase("ms4.db");
		copyDatabase("ms5.db");
		copyDatabase("sh1.db");
		copyDatabase("sh2.db");
		copyDatabase("sh3.db");
		copyDatabase("sh4.db");
		copyDatabase("sh5.db");
		copyDatabase("sh6.db");
		copyDatabase("sh7.db");
		copyDatabase("sh8.db");
		copyDatabase("sh9.db");
		copyDatabase("hafez.db");
		Toast.makeText(getApplicationContext(),"دیتابیس ایجاد شد",Toast.LENGTH_LONG).show();
		Intent intent = new Intent(MainActivity.this, MainActivity.class);
		MainActivity.this.finish();
		startActivity(intent);
	}
	
	/**
	 * Writes both premium keys as true and confirms with a toast.
	 */
	@SuppressWarnings("unused")
	private void dummyTestSharedPreferences() {
	 	SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
	 	SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isTafsirPremium",  true);
		editor.putBoolean("isNOADSPremium",  true);
		Toast.makeText(getApplicationContext(),"Manual Premium Activated",Toast.LENGTH_LONG).show();

		editor.commit();
	}
	
	
	/**
	 * The top-left button toggles the menu, upper_button opens the biography screen, ImageButton01
	 * the Shams list and divaan the Masnavi list.
	 */
	public void onClick(View v) {
		if ( v.getId() == R.id.top_left_option ) { //menu
			toggle();	
		} else if ( v.getId() == R.id.upper_button ) {
			Intent intent = new Intent(this, DivaanActivity.class);
			startActivity(intent);
		} else if ( v.getId() == R.id.ImageButton01 ) {
			Intent intent = new Intent(this, ShamsPoemsListActivity.class);
			startActivity(intent);
		} else if ( v.getId() == R.id.divaan ) { 	
			Intent intent = new Intent(this, MasnaviManaviPoemsListActivity.class);
			startActivity(intent);
		} 
	
	}

	/**
	 * Overwrites dbName in the database folder with the asset of the same name, in 1 KB chunks;
	 * the bare block runs every time. A missing asset or a write error is logged and the method
	 * returns normally.
	 */
	public void copyDatabase(String dbName) {
		try {
			
			File dbPath = getApplicationContext().getDatabasePath(dbName);
			
			{
				Log.v(TAG, "File Not Exist");
				InputStream in = getAssets().open(dbName);
				OutputStream out = new FileOutputStream(dbPath.getAbsolutePath());
			    byte[] buffer = new byte[1024];
			    int length;
			    while ((length = in.read(buffer)) > 0) {
			        out.write(buffer, 0, length);
			    }
			    in.close();
			    out.close();
			}

		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		} catch (IOException e1) {
			Log.v("TAG", "ioexeption");
			e1.printStackTrace();
		}
	}
	
	/**
	 * Saves the menu's in-memory values, which the settings controls change as the user moves
	 * them.
	 */
	public void updateSettings() {
		//save menu settings
		SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("FontNumber",ma.getFontNumber() );
		editor.putInt("FontSize",ma.getFontSize() );
		editor.putBoolean("fix_persian_enable", ma.getFixPersianEnable() );
		editor.commit();
	}

	@Override
	protected void onPause() {
		// Saving on pause and again on stop keeps the latest values even if the process ends after
		// a pause.
		updateSettings();
		super.onPause();
	}
	@Override
	protected void onStop() {
		updateSettings();
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event ) {
		// The hardware menu key toggles the sliding menu and consumes the event; other keys get
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			Log.d(TAG, "MENU pressed");
			toggle();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
