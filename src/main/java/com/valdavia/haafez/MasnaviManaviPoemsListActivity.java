/*
 * Shows the six book entries as a list, each with a number image, under a sliding side menu sized
 * from the back button. Tapping an entry opens MasnaviManaviPoemCatListActivity with CatID set to
 * the row position plus one and database name "ms". The screen also registers the battery
 * receiver, starts the clock task and hides ads for premium users.
 */
package com.valdavia.haafez;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.valdavia.haafez.UI.PersianTextView;

import ir.adad.Adad;
import ir.valdavia.molana.R;

public class MasnaviManaviPoemsListActivity extends SlidingFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	
	private static final String TAG = "ROBIN";
	
	boolean isPremium = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BatteryStatusReceiver mBatInfoReceiver = new BatteryStatusReceiver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_poems_list);
		
		setBehindContentView(R.layout.menu_activity_divaan);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		
		SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		// 110 is used only until a layout pass has measured the button and saved its height.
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
				// The flag limits resizing and saving to the first layout pass, because the
				// listener is never removed.
				if (measured == false)
				{
					SlidingMenu menu = getSlidingMenu();
					ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
					// The side menu width is set to the back button's height, and the same value
					// is saved so the next screen can start at it.
					menu.setBehindWidth(ib.getHeight());
					measured = true;
					
					SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("MenuWidth", ib.getHeight());
					editor.commit();
				}
			}
		});
		
		// Row order matters: onItemClick turns position 0 to 5 into category ids 1 to 6.
		SampleAdapter adapter = new SampleAdapter(this);
		// noIcon is true and noNumber false, so each row shows its number image but no icon.
		adapter.add(new SampleItem("دفتر اول", R.drawable.menu_favourite, R.drawable.num172, true, false));
		adapter.add(new SampleItem("دفتر دوم", R.drawable.menu_favourite, R.drawable.num115, true, false));
		adapter.add(new SampleItem("دفتر سوم", R.drawable.menu_favourite, R.drawable.num228, true, false));
		adapter.add(new SampleItem("دفتر چهارم", R.drawable.menu_favourite, R.drawable.num139, true, false));
		adapter.add(new SampleItem("دفتر پنجم", R.drawable.menu_favourite, R.drawable.num178, true, false));
		adapter.add(new SampleItem("دفتر ششم", R.drawable.menu_favourite, R.drawable.num140, true, false));
		
		ListView lv = (ListView) findViewById(R.id.poemTypes);
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		
		View v = findViewById(R.id.backButtonDivaan);
		v.setOnClickListener(this);
		v = findViewById(R.id.top_left_option);
		v.setOnClickListener(this);
		
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		ClockTask ct = new ClockTask(this);
		ct.execute();
		
		// Runs after the layout is set, because it only feeds the premium check below.
		loadData();
		if (isPremium)
		{
			Adad.setDisabled(true);
			findViewById(R.id.adFrame).setVisibility(View.GONE);
		}
	}
	
	private void loadData()
	{
		SharedPreferences sp = getSharedPreferences("USERSETS", MODE_PRIVATE);
		isPremium = sp.getBoolean("isPremium", false);
		Log.d(TAG, "Saved data: NOADS = " + String.valueOf(isPremium));
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.backButtonDivaan)
		{
			finish();
		}
		else if (v.getId() == R.id.top_left_option)
		{
			toggle();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Log.d(TAG, "Position Pressed: " + position);
		// Each branch sends CatID = position + 1, for example the third row (position 2) opens
		// category 3, and every branch uses database "ms".
		if (position == 0)
		{
			Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
			intent.putExtra("CatID", 1);
			intent.putExtra("dbName", "ms");
			startActivity(intent);
		}
		else if (position == 1)
		{
			Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
			intent.putExtra("CatID", 2);
			intent.putExtra("dbName", "ms");
			startActivity(intent);
		}
		else if (position == 2)
		{
			Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
			intent.putExtra("CatID", 3);
			intent.putExtra("dbName", "ms");
			startActivity(intent);
		}
		else if (position == 3)
		{
			Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
			intent.putExtra("CatID", 4);
			intent.putExtra("dbName", "ms");
			startActivity(intent);
		}
		else if (position == 4)
		{
			Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
			intent.putExtra("CatID", 5);
			intent.putExtra("dbName", "ms");
			startActivity(intent);
		}
		else if (position == 5)
		{
			Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
			intent.putExtra("CatID", 6);
			intent.putExtra("dbName", "ms");
			startActivity(intent);
		}
	}
	
	public class SampleAdapter extends ArrayAdapter<SampleItem>
	{
		
		public SampleAdapter(Context context)
		{
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row keeps its old images when an item skips them; here every item sets
			// the number image and none sets the icon.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.poem_list_row, null);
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
			PersianTextView title = (PersianTextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);
			return convertView;
		}
		
	}
	
	private class SampleItem
	{
		public String tag;
		public int iconRes;
		public int numRes;
		public boolean noIcon;
		public boolean noNumber;
		
		public SampleItem(String tag, int iconRes, int numRes, boolean noIcon, boolean noNumber)
		{
			this.tag = tag;
			this.iconRes = iconRes;
			this.numRes = numRes;
			this.noIcon = noIcon;
			this.noNumber = noNumber;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware menu key opens and closes the sliding menu and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			
			toggle();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
