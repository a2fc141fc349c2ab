/*
 * Lists poems read from local SQLite files, chosen by one of three intent extras: a category id, a
 * search pattern or a favourites flag. Rows live in three parallel lists (PoemIds, dbNames, Favs)
 * and in the adapter, with index i in each describing the same row. The first onResume fills lists
 * and adapter through populateList. Later resumes refill only the lists through updateArrays, so
 * favourite icons follow changes made on other screens. Row taps go through openUpPoem, which
 * shows a payment dialog or opens the poem screen, while icon taps flip the favourite flag in
 * memory and in table2.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import ir.valdavia.molana.StoreActivity;

import java.util.ArrayList;
import java.util.List;

public class MasnaviManaviPoemCatListActivity extends SlidingFragmentActivity implements View.OnClickListener, OnItemClickListener{
	
	private final static String TAG = "NIMA";
	private ListView lv;
	SampleAdapter adapter;
	private Cursor cursor;
	private String SearchPattern;
	private String dbName;
	/**
	 * Cleared when a lookup yields no rows; openUpPoem then ignores taps, so the placeholder
	 * message row opens nothing.
	 */
	boolean foundAny = true;
	boolean isPremium = false;
	Dialog myDialog;
	/**
	 * Filled in step with dbNames and Favs by every loader, so one position indexes all three and
	 * the adapter row; any removal must touch all of them.
	 */
	List<Integer> PoemIds = new ArrayList<Integer>();
	List<String> dbNames = new ArrayList<String>();
	List<Integer> Favs = new ArrayList<Integer>();
	private int CatID = 1;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BatteryStatusReceiver mBatInfoReceiver =
            new BatteryStatusReceiver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.activity_poems_list);
	    setBehindContentView(R.layout.menu_activity_divaan);

	    // customize the SlidingMenu
	    SlidingMenu menu = getSlidingMenu();
	    menu.setMode(SlidingMenu.LEFT);
	    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN); 
	    menu.setShadowWidthRes(R.dimen.shadow_width);
	    menu.setShadowDrawable(R.drawable.shadow);
	    menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    SharedPreferences userPrefs = getSharedPreferences("USERSETS",MODE_PRIVATE);
		// Falls back to 110 until the layout listener below has stored a measured width.
		int menuWidth = userPrefs.getInt("MenuWidth", 110);
	    menu.setBehindWidth(menuWidth);
	    menu.setFadeDegree(0.35f);
	    //Adjust menu size:
	    final ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
	    ViewTreeObserver vto = ib.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    // Guards the listener so the width is taken and saved on the first layout pass only,
		    // not on every later relayout.
		    boolean measured=false;

			public void onGlobalLayout() {
		        if (!measured) {
		        	SlidingMenu menu = getSlidingMenu();
		        	ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
		        	// The menu width is set to the back button's height and persisted under
		        	// MenuWidth, so the next onCreate starts with the measured value instead of
		        	// 110.
		        	menu.setBehindWidth(ib.getHeight());
		        	measured = true;
		        	SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putInt("MenuWidth", ib.getHeight());
				    editor.commit();
		        }
		    }});
	    
	    lv = (ListView) findViewById(R.id.poemTypes);
	    lv.setOnItemClickListener(this);
	    View v = findViewById(R.id.backButtonDivaan);
	    v.setOnClickListener(this);
	    View b= findViewById(R.id.top_left_option);
	    b.setOnClickListener(this);
	    registerReceiver(mBatInfoReceiver,
        		   new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    ClockTask ct = new ClockTask(this);
		ct.execute();
	    // isPremium is read from preferences here, so this call must precede the premium check
	    // that hides the ad frame.
	    loadData();

	    if(isPremium){
	    	Adad.setDisabled(true);
	    	findViewById(R.id.adFrame).setVisibility(View.GONE);
	    	
	    }
	    
	}

	private void loadData(){
		SharedPreferences userPrefs = getSharedPreferences("USERSETS",MODE_PRIVATE);
		isPremium = userPrefs.getBoolean("isPremium", false);
		Log.d(TAG, "Saved data: NOADS = " + String.valueOf(isPremium));
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.backButtonDivaan) {
			this.finish();
		} else if (v.getId()==R.id.top_left_option) {
			toggle();
		}
		
	}
	
	@Override
	protected void onDestroy(){
		this.unregisterReceiver(this.mBatInfoReceiver);
		super.onDestroy();
	}
	
	
	public void openUpPoem(int position ) {
		// Taps are ignored when nothing was found, when the search pattern is empty, or when the
		// position is past the id list, as happens with a placeholder row.
		if(foundAny && (!getIntent().getExtras().containsKey("SearchPattern") ||
				!SearchPattern.equals("")) && position < PoemIds.size()) {
			int poemid = PoemIds.get(position);
			String dbN = dbNames.get(position);
			// Non-premium users can open ids up to 10; for example id 10 opens directly while id
			// 11 shows the payment dialog.
			if(!isPremium && poemid > 10) {
				myDialog = new Dialog(MasnaviManaviPoemCatListActivity.this);
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setContentView(R.layout.activity_tafsirpayment);
				ImageButton btn = (ImageButton)myDialog.findViewById(R.id.okPaymentButton);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MasnaviManaviPoemCatListActivity.this, StoreActivity.class);
						startActivity(intent);
						// The list finishes once the store opens, so leaving the store does not
						// return here.
						MasnaviManaviPoemCatListActivity.this.finish();
						myDialog.cancel();
					}
				});
				ImageButton btn2 = (ImageButton)myDialog.findViewById(R.id.noPaymentButton);
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						myDialog.cancel();
					}
				});
				myDialog.show();
			} else {
				Intent intent = new Intent(this, MasnaviManaviPoemActivity.class);
				intent.putExtra("PoemID", poemid);
				int dbNum = dbNumFor(dbN, poemid);
				Log.d("CATLIST", "dbNum = " + dbNum + "    poemId = " + poemid + "   dbName = " + dbN );
				intent.putExtra("dbNum", dbNum);
				intent.putExtra("dbName", dbN);
				intent.putExtra("ListPosition", position);
				// The full id list, each row's database name and the clicked position go with the
				// intent, along with the database number and name.
				int[] ids = new int[PoemIds.size()];
				for (int i=0; i < ids.length; i++) {
				    ids[i] = PoemIds.get(i).intValue();
				}
				intent.putExtra("ListPoemIds", ids);
				intent.putExtra("ListDbNames", dbNames.toArray(new String[0]));
				startActivity(intent);
				Log.d(TAG, "Clicked PoemID=" + poemid);
			}
		}
		
	}
	
	/**
	 * The number of the database file that holds the poem's verses.
	 */
	static int dbNumFor(String dbN, int poemid) {
		// poems are split over numbered databases starting at 2
		int poemPerDB = 250;
		// Worked cases: "ms" id 730 gives floor(730/250)=2, plus 2 is 4; "sh" id 730 gives
		// floor(730/500)=1, plus 2 is 3.
		if(dbN.equals("sh")) {
			poemPerDB = 500;
		}
		int dbNum = (int) Math.floor((double) poemid/poemPerDB);
		dbNum +=2;
		// Capped at 9, the highest file number the search loops visit; "sh" id 4000 gives 8+2=10,
		// which becomes 9.
		if(dbNum > 9) {
			dbNum = 9;
		}
		return dbNum;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		openUpPoem(position);
	}
	
	public void setListAdapter(SampleAdapter listAdapter){
		lv.setAdapter(listAdapter);
	}
	
	/**
	 * One adapter row; tag holds the title in the form that getView passes to
	 * defaultCostumeDecrypt. iconRes is stored, but getView picks the heart from Favs. noIcon
	 * hides the heart and skips its tap handler, as on message rows.
	 */
	private class SampleItem {
		public String tag;
		public int iconRes;
		public int numRes;
		public boolean noIcon;
		public boolean noNumber;
		public SampleItem(String tagName, int ir, int nr, boolean ni, boolean nn) {
		    tag = tagName;
		    iconRes = ir;
		    numRes = nr;
		    noIcon = ni;
		    noNumber = nn;
		}
	}
	
	/**
	 * Builds a fresh adapter and fills it and the three lists from whichever extra is present,
	 * checked in the order CatID, SearchPattern, fav.
	 */
	private void populateList(){
		
		adapter = new SampleAdapter(this);
		lv.setAdapter(adapter);
		if(getIntent().getExtras().containsKey("CatID")) {
			CatID = getIntent().getExtras().getInt("CatID");
			dbName = getIntent().getExtras().getString("dbName");
			DBManagerCostum dbManager = new DBManagerCostum(this,dbName+"1.db");
			Log.v(TAG, "Database is there with version: "+dbManager.getReadableDatabase().getVersion());
			String sql = "select * from table2 where table1_id="+CatID;
			try {
				SQLiteDatabase db = dbManager.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				Log.v(TAG, "Query Result:" + cursor);

				// An empty category adds one message row with noIcon and noNumber set; it has no
				// entry in PoemIds, and foundAny is cleared.
				if(cursor.getCount()<1) {
					Toast.makeText(getApplicationContext(), "موردی یافت نشد.", Toast.LENGTH_LONG).show();
					adapter.add(new SampleItem(
							AESHelper.defaultCostumeEncrypt("موردی یافت نشد."), R.drawable.like, R.drawable.num495,true,true));
					foundAny = false;
				}
				// On an empty cursor moveToFirst leaves it after the last row, so
				// addCursorToListView adds nothing.
				cursor.moveToFirst();
				addCursorToListView(cursor, dbName);
				cursor.close();
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			dbManager.close();
		} else if(getIntent().getExtras().containsKey("SearchPattern")) {
			SearchPattern = AESHelper.defaultCostumeEncrypt(getIntent().getExtras().getString("SearchPattern"));
			searchForString(SearchPattern);
		} else if (getIntent().getExtras().containsKey("fav")) {
			DBManagerCostum dbManager = new DBManagerCostum(this,"ms1.db");

			Log.v(TAG, "Database is there with version: "+dbManager.getReadableDatabase().getVersion());
			// The same query runs on ms1.db and then sh1.db, up to 500 rows each, so "ms"
			// favourites come first.
			String sql = "select * from table2 where favourite=1 LIMIT 0, 500";
			try {
				SQLiteDatabase db = dbManager.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				Log.v(TAG, "Query Result:" + cursor);
				cursor.moveToFirst();
				addCursorToListView(cursor, "ms");
				cursor.close();
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			dbManager.close();
			dbManager = new DBManagerCostum(this,"sh1.db");

			Log.v(TAG, "Database is there with version: "+dbManager.getReadableDatabase().getVersion());
			try {
				SQLiteDatabase db = dbManager.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				Log.v(TAG, "Query Result:" + cursor);
				cursor.moveToFirst();
				addCursorToListView(cursor, "sh");
				cursor.close();
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			dbManager.close();
			// The message row is added only if neither database returned a favourite.
			if(PoemIds.size() < 1) {
				Toast.makeText(getApplicationContext(), "موردی یافت نشد.", Toast.LENGTH_LONG).show();
				adapter.add(new SampleItem(
						AESHelper.defaultCostumeEncrypt("موردی یافت نشد."), R.drawable.like, R.drawable.num495,true,true));
				foundAny = false;
			}
			
		}

	}
	
	/**
	 * Reads from the cursor's current row to the end, appending the id, the given database name
	 * and the favourite flag to the lists and an item to the adapter, and numbers rows from 1
	 * within this call.
	 */
	public void addCursorToListView(Cursor cursor, String dbName) {
		
		int rowNum = 1;
		while (!cursor.isAfterLast()) {
			int PoemID = cursor.getInt(cursor.getColumnIndex("table2_id"));
			PoemIds.add(PoemID);
			dbNames.add(dbName);
			if(cursor.getInt(cursor.getColumnIndex("favourite"))==1){
				// The "N- " prefix passes through defaultCostumeEncrypt and is joined to the
				// stored title, so the whole tag decrypts in getView; the third row reads "3- "
				// plus its title.
				adapter.add(new SampleItem(""+AESHelper.defaultCostumeEncrypt((rowNum++)+"- ")+cursor.getString(cursor.getColumnIndex("title")), R.drawable.like, R.drawable.num495,false,true));
				Favs.add(1);
			} else {
				adapter.add(new SampleItem(""+AESHelper.defaultCostumeEncrypt((rowNum++)+"- ")+cursor.getString(cursor.getColumnIndex("title")), R.drawable.dislike, R.drawable.num495,false,true));
				Favs.add(0);
			}

			cursor.moveToNext();
		}
	}
	
	/**
	 * Looks for verses in table3 of file dbN+dbNum, with up to 300 matches per file, and fetches
	 * each match's title and favourite flag from table2 of file dbN+"1.db". Each match adds one
	 * adapter row, so a poem with several matching verses appears once per match.
	 */
	public void searchForStringInDb(String SearchPat, String dbN, int dbNum) {
	
		DBManagerCostum dbManager = new DBManagerCostum(this,dbN+dbNum+".db");

		Log.v(TAG, "Database is there with version: "+dbManager.getReadableDatabase().getVersion());
		String sql = "select * from table3 where (part1 like ?) OR (part2 like ?) LIMIT 0, 300";
		String likePattern = "%"+SearchPat+"%";
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { likePattern, likePattern });
			Log.v(TAG, "Query Result:" + cursor);
			cursor.moveToFirst();
			// dbN is a String, so the + joins text and gives "ms1.db" or "sh1.db", not an
			// arithmetic sum.
			String db2Name = dbN+1+".db";
			DBManagerCostum dbManager2 = new DBManagerCostum(this,db2Name);
			SQLiteDatabase db2 = dbManager2.getReadableDatabase();
			while (!cursor.isAfterLast()) {
				int PoemID = cursor.getInt(cursor.getColumnIndex("table3_id"));
				PoemIds.add(PoemID);
				dbNames.add(dbN);
				Cursor cursor2;
				// The verse row's table3_id is used as the table2_id of its poem, and that same id
				// is what PoemIds records and openUpPoem passes on.
				sql = "select * from table2 where table2_id='"+PoemID+"'";
				cursor2 = db2.rawQuery(sql, null);
				cursor2.moveToFirst();
				if(cursor2.getInt(cursor2.getColumnIndex("favourite"))==1){
					adapter.add(new SampleItem(cursor2.getString(cursor2.getColumnIndex("title")), R.drawable.like, R.drawable.num495,false,true));
					Favs.add(1);
				} else {
					adapter.add(new SampleItem(cursor2.getString(cursor2.getColumnIndex("title")), R.drawable.dislike, R.drawable.num495,false,true));
					Favs.add(0);
				}
				cursor2.close();
				cursor.moveToNext();
			}
			db2.close();
			dbManager2.close();
			cursor.close();
			db.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		dbManager.close();
	}
	
	/**
	 * Runs the same queries as searchForStringInDb and refills the three lists, but adds no
	 * adapter items. This keeps existing rows in place while favourite flags are refreshed.
	 */
	public void searchForStringInDbUpdateArray(String SearchPat, String dbN, int dbNum) {
		
		DBManagerCostum dbManager = new DBManagerCostum(this,dbN+dbNum+".db");

		Log.v(TAG, "Database is there with version: "+dbManager.getReadableDatabase().getVersion());
		String sql = "select * from table3 where (part1 like ?) OR (part2 like ?) LIMIT 0, 300";
		String likePattern = "%"+SearchPat+"%";
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { likePattern, likePattern });
			Log.v(TAG, "Query Result:" + cursor);
			cursor.moveToFirst();
			String db2Name = dbN+1+".db";
			DBManagerCostum dbManager2 = new DBManagerCostum(this,db2Name);
			SQLiteDatabase db2 = dbManager2.getReadableDatabase();
			while (!cursor.isAfterLast()) {
				int PoemID = cursor.getInt(cursor.getColumnIndex("table3_id"));
				PoemIds.add(PoemID);
				dbNames.add(dbN);
				Cursor cursor2;
				sql = "select * from table2 where table2_id='"+PoemID+"'";
				cursor2 = db2.rawQuery(sql, null);
				cursor2.moveToFirst();
				if(cursor2.getInt(cursor2.getColumnIndex("favourite"))==1){
					Favs.add(1);
				} else {
					Favs.add(0);
				}
				cursor2.close();
				cursor.moveToNext();
			}
			db2.close();
			dbManager2.close();
			cursor.close();
			db.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		dbManager.close();
	}
	
	private void searchForString(String SearchPat) {
		// An empty pattern adds only a hint row and leaves foundAny set; openUpPoem still refuses
		// taps by checking SearchPattern itself.
		if(SearchPat.equals("")){
			adapter.add(new SampleItem(
					AESHelper.defaultCostumeEncrypt("شما در بخش جستجو متنی را وارد نکردید."), R.drawable.like, R.drawable.num495,true,true));
		} else {
		    int j;
		    // Searches "ms" files 2 to 5 and then "sh" files 2 to 9, up to twelve files of 300
		    // matches each, in the same order that searchForStringUpdateArray uses.
		    for(j=2;j<6;j++){
		    	searchForStringInDb(SearchPat, "ms",j);
		    }
		    for(j=2;j<10;j++){
		    	searchForStringInDb(SearchPat, "sh",j);
		    }
		    if(PoemIds.size() < 1) {
				Toast.makeText(getApplicationContext(), "موردی یافت نشد.", Toast.LENGTH_LONG).show();
				adapter.add(new SampleItem(
						AESHelper.defaultCostumeEncrypt("موردی یافت نشد."), R.drawable.like, R.drawable.num495,true,true));
				foundAny = false;
			}
		}
	}
	
	/**
	 * Clears the three lists and reloads them with the same queries and order as populateList,
	 * without touching the adapter. Positions line up with the rows already shown only while the
	 * stored rows are unchanged.
	 */
	private void updateArrays() {
		PoemIds.clear();
		Favs.clear();
		dbNames.clear();
		Log.d(TAG,"Arrays Cleared!");
		if(getIntent().getExtras().containsKey("CatID")) {
			CatID = getIntent().getExtras().getInt("CatID");
			dbName = getIntent().getExtras().getString("dbName");
			DBManagerCostum dbManager = new DBManagerCostum(this,dbName+"1.db");
			Log.v(TAG, "Database is there with version: "+dbManager.getReadableDatabase().getVersion());
			String sql = "select * from table2 where table1_id="+CatID;
			try {
				SQLiteDatabase db = dbManager.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				Log.v(TAG, "Query Result:" + cursor);

				// Only foundAny is cleared here; no message row is added, because the adapter
				// already holds the rows from the first load.
				if(cursor.getCount()<1) {
					Toast.makeText(getApplicationContext(), "موردی یافت نشد.", Toast.LENGTH_LONG).show();
					foundAny = false;
				}
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int PoemID = cursor.getInt(cursor.getColumnIndex("table2_id"));
					PoemIds.add(PoemID);
					dbNames.add(dbName);
					if(cursor.getInt(cursor.getColumnIndex("favourite"))==1){
						Favs.add(1);
					} else {
						Favs.add(0);
					}

					cursor.moveToNext();
				}
				cursor.close();
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			dbManager.close();
		} else if(getIntent().getExtras().containsKey("SearchPattern")) {
			SearchPattern = AESHelper.defaultCostumeEncrypt(getIntent().getExtras().getString("SearchPattern"));
			searchForStringUpdateArray(SearchPattern);
		} else if (getIntent().getExtras().containsKey("fav")) {
			DBManagerCostum dbManager = new DBManagerCostum(this,"ms1.db");

			Log.v(TAG, "Database is there with version: "+dbManager.getReadableDatabase().getVersion());
			String sql = "select * from table2 where favourite=1 LIMIT 0, 500";
			try {
				SQLiteDatabase db = dbManager.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				Log.v(TAG, "Query Result:" + cursor);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int PoemID = cursor.getInt(cursor.getColumnIndex("table2_id"));
					PoemIds.add(PoemID);
					dbNames.add("ms");
					if(cursor.getInt(cursor.getColumnIndex("favourite"))==1){
						Favs.add(1);
					} else {
						Favs.add(0);
					}
				cursor.moveToNext();
				}
				cursor.close();
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			dbManager.close();
			dbManager = new DBManagerCostum(this,"sh1.db");

			Log.v(TAG, "Database is there with version: "+dbManager.getReadableDatabase().getVersion());
			try {
				SQLiteDatabase db = dbManager.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				Log.v(TAG, "Query Result:" + cursor);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int PoemID = cursor.getInt(cursor.getColumnIndex("table2_id"));
					PoemIds.add(PoemID);
					dbNames.add("sh");
					if(cursor.getInt(cursor.getColumnIndex("favourite"))==1){
						Favs.add(1);
					} else {
						Favs.add(0);
					}
				cursor.moveToNext();
				}
				cursor.close();
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			dbManager.close();
			if(PoemIds.size() < 1) {
				Toast.makeText(getApplicationContext(), "موردی یافت نشد.", Toast.LENGTH_LONG).show();
				foundAny = false;
			}
			
		}
	}
	

	/**
	 * The list-only counterpart of searchForString, with the same file order; an empty pattern
	 * leaves the lists empty.
	 */
	private void searchForStringUpdateArray(String SearchPat) {
		if(!SearchPat.equals("")){
		    int j;
		    for(j=2;j<6;j++){
		    	searchForStringInDbUpdateArray(SearchPat, "ms",j);
		    }
		    for(j=2;j<10;j++){
		    	searchForStringInDbUpdateArray(SearchPat, "sh",j);
		    }

		    if(PoemIds.size() < 1) {
				foundAny = false;
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		// PoemIds is empty on the first resume and after a load that found nothing, so those cases
		// rebuild the adapter through populateList.
		if(PoemIds.isEmpty()) {
			populateList();
		} else {
			updateArrays();
			if(getIntent().getExtras().containsKey("fav")) {
				// In favourites mode a count mismatch means a favourite was removed or added on
				// another screen, for example 5 rows shown but 4 flags reloaded, so everything is
				// rebuilt from scratch.
				if(Favs.size() != adapter.getCount()) {
					adapter.clear();
					PoemIds.clear();
			    	dbNames.clear();
			    	Favs.clear();
			    	populateList();
				}
			}
		}
		
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row view keeps its old images and listeners, which this method resets
			// only for rows that have an icon or number.
			if (convertView == null) {
		    convertView = LayoutInflater.from(getContext()).inflate(R.layout.poem_list_row, null);
			}
			if(!getItem(position).noIcon) {
				ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
				// The heart comes from Favs rather than iconRes, so a toggle shows after
				// notifyDataSetChanged without rebuilding the item.
				if(Favs.get(position)==1){
					icon.setImageResource(R.drawable.like);
				} else {
					icon.setImageResource(R.drawable.dislike);
				}
			}
			// Every item built in this class has noNumber set, so row_iconNum is never assigned
			// here.
			if(!getItem(position).noNumber) {
				ImageView iconNum = (ImageView) convertView.findViewById(R.id.row_iconNum);
				iconNum.setImageResource(getItem(position).numRes);
			}
			PersianTextView title = (PersianTextView) convertView.findViewById(R.id.row_title);
			title.setText(AESHelper.defaultCostumeDecrypt(getItem(position).tag));
			View PoemFavIcon = convertView.findViewById(R.id.row_icon_frame);
			if(!getItem(position).noIcon) {
			// The position is kept on the view as its tag because the listener runs later and
			// needs to know which row was tapped.
			PoemFavIcon.setTag(position);
			PoemFavIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					int tag = (Integer) v.getTag();
					// 1 minus the flag flips it: 0 becomes 1 and 1 becomes 0. The new value is
					// then written to table2 of that row's "<name>1.db" file.
					Favs.set(tag, 1-Favs.get(tag));
					DBManagerCostum dbManager = new DBManagerCostum(MasnaviManaviPoemCatListActivity.this,dbNames.get(tag)+"1.db");

					try {
						SQLiteDatabase db = dbManager.getWritableDatabase();
						ContentValues cv = new ContentValues();
						cv.put("favourite", Favs.get(tag));
						db.update("table2", cv, "table2_id="+ String.valueOf(PoemIds.get(tag)), null);
                        db.close();
					} catch (SQLiteException e) {
						e.printStackTrace();
					}

                    dbManager.close();
                    // Every row in favourites mode starts at 1, so a tap unfavourites it; the row
                    // leaves the adapter and all three lists together to keep indices aligned.
                    if(getIntent().getExtras().containsKey("fav")) {
                    	adapter.remove(adapter.getItem(tag));
                    	Favs.remove(tag);
                    	PoemIds.remove(tag);
                    	dbNames.remove(tag);
                    }
                    adapter.notifyDataSetChanged();
                    
				}
			});
			}
			// The tap target on the row opens the poem at this position through the same checks as
			// a list item click.
			View PoemRow = convertView.findViewById(R.id.imageButton15);
			PoemRow.setTag(position);
			PoemRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					int tag = (Integer) v.getTag();
					openUpPoem(tag);

				}
			});

			return convertView;
		}

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // The hardware menu key opens or closes the sliding menu and is consumed; other keys go to
	    // the default handling.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        toggle();
	        handled = true;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }

	    return handled;
	}

}
