/*
 * Handles a host activity's sliding menu and the settings window. It is built with new rather than
 * launched, and uses the given activity to find buttons and start screens. The two-argument
 * constructor loads font number, size and Persian-fix flag from "USERSETS", builds the
 * SettingsActivity window and binds its spinner, seek bar and check box so changes update the
 * fields. The host reads those fields through the getters and saves them. onClick maps each menu
 * button to an intent: store, contact, about, messages, search, favourites, store links, rating or
 * a share chooser.
 */
package com.valdavia.haafez;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import ir.valdavia.molana.R;
import ir.valdavia.molana.StoreActivity;

public class MainActivityMenu extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Context used to build intents and the settings window; the activity itself starts them.
	 */
	Context ctx;
	Activity activity;
	/**
	 * Settings window, shown and dismissed like a dialog; null after the one-argument constructor
	 * until the settings button builds it.
	 */
	SettingsActivity sa;
	
	SharedPreferences.Editor editor;
	
	/**
	 * Spinner index of the chosen font, updated by onItemSelected.
	 */
	int font_number; 
	/**
	 * Font size kept as 12 plus the seek bar progress.
	 */
	int font_size;
	boolean fix_persian_enable;
	
	public int getFontNumber(){ return font_number;}
	public int getFontSize(){ return font_size;}
	public boolean getFixPersianEnable(){ return fix_persian_enable;}
	
	
	SharedPreferences settings;
	
	/**
	 * This constructor wires only six buttons and leaves sa and settings null; the activity is
	 * also the context.
	 */
	public MainActivityMenu(Activity activity) {
		this.activity = activity;
		this.ctx = activity;

		ImageButton ib;
		
		ib = (ImageButton) activity.findViewById(R.id.imageButton14); //store
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.imageButton5); //settings
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.imageButton55); //contact us
		ib.setOnClickListener(this);

		ib = (ImageButton) activity.findViewById(R.id.searchButton1); //search
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.imageButton15); //fav
		ib.setOnClickListener(this);
		
		ib = (ImageButton) activity.findViewById(R.id.menu_about_us); //about us
		ib.setOnClickListener(this);

		
		
	}
	
	/**
	 * Loads the saved values before SetSettings so the controls open at them, then wires twelve
	 * menu buttons.
	 */
	public MainActivityMenu(Activity activity,Context ctx) {
		ImageButton ib;
		this.activity = activity;
		this.ctx = ctx;
		
		 // Built eagerly here, so the settings click only shows it.
		 sa = new SettingsActivity(this.ctx);
		 sa.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 sa.setContentView(R.layout.activity_setting);
		
		//load saved settings
		 settings = activity.getSharedPreferences("USERSETS", MODE_PRIVATE);
		// Defaults: font index 0, size 14, Persian fix on.
		font_number =  settings.getInt("FontNumber", 0);
		font_size =  settings.getInt("FontSize", 14);
		fix_persian_enable = settings.getBoolean("fix_persian_enable", true);
		
		
		SetSettings(sa);
		
		ib = (ImageButton) activity.findViewById(R.id.imageButton14); //store
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.imageButton5); //settings
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.imageButton55); //contact us
		ib.setOnClickListener(this);

		ib = (ImageButton) activity.findViewById(R.id.searchButton1); //search
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.imageButton15); //fav
		ib.setOnClickListener(this);
		
		ib = (ImageButton) activity.findViewById(R.id.menu_about_us); //about us
		ib.setOnClickListener(this);
		
		ib = (ImageButton) activity.findViewById(R.id.messagesActivity); //messages
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.karyar); //karyar
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.hafez); //hafez
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.tourist); //tourist
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.rate_us); //rate_us
		ib.setOnClickListener(this);
		ib = (ImageButton) activity.findViewById(R.id.moarrefi); //moarrefi
		ib.setOnClickListener(this);

	}
	
	

	

	/**
	 * Pushes the current fields into the three controls and attaches listeners that write changes
	 * back. Nothing is saved here; MainActivity.updateSettings persists the fields.
	 */
	public void SetSettings(SettingsActivity sa) {
		//font type
		Spinner s = (Spinner) sa.findViewById(R.id.spinner);
		s.setOnItemSelectedListener(this);
		s.setSelection(font_number);
		
		//font size
		SeekBar sb = (SeekBar) sa.findViewById(R.id.seekBar);
		// Progress is size minus 12: the default 14 gives progress 2, and dragging to 6 sets size
		// 18.
		sb.setProgress(font_size-12);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				font_size= 12 + progress;
				
			}
		});
		
		//fix persian
		CheckBox cb = (CheckBox) sa.findViewById(R.id.checkBox);
		cb.setChecked(fix_persian_enable);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fix_persian_enable = isChecked;
				
			}
		});
		
	}
	

	/**
	 * Only the position is kept, as an index into the same spinner that setSelection restores.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		font_number = pos;	
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing
	}
	
	/**
	 * Closes the settings window when this object pauses or is destroyed.
	 */
	@Override 
    protected void onPause() { 
		sa.dismiss(); 
        super.onPause(); 
    } 
	@Override 
    protected void onDestroy() { 
		sa.dismiss(); 
        super.onDestroy(); 
    } 
	
	public void onClick(View v) {
		if ( v.getId() == R.id.imageButton14 ) { //store
			Intent intent = new Intent(ctx, StoreActivity.class);
			activity.startActivity(intent);
		} else if ( v.getId() == R.id.imageButton5 ) { //settings
			// If no dialog exists yet, this click builds and wires it, then shows it.
			if ( sa == null ) {
				sa = new SettingsActivity(ctx);
				sa.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sa.setContentView(R.layout.activity_setting);
				SetSettings(sa);
			}
			if ( !sa.isShowing() ) sa.show();
			
		} else if ( v.getId() == R.id.imageButton55 ) { //contact us
			Intent intent = new Intent(ctx, ContactActivity.class);
			activity.startActivity(intent);
		} else if ( v.getId() == R.id.searchButton1 ) { //search
			Intent intent = new Intent(ctx, MasnaviManaviPoemCatListActivity.class);
			// Reads the search box from the host layout at click time; an empty box sends an empty
			// "SearchPattern".
			EditText et = (EditText) activity.findViewById(R.id.searchText);
			String text = et.getText().toString();
			intent.putExtra("SearchPattern", text);
			activity.startActivity(intent);
		}else if ( v.getId() == R.id.imageButton15 ) { //fav
			// Same list screen as search, but given the "fav" extra with value 1 instead of a
			// pattern.
			Intent intent = new Intent(ctx, MasnaviManaviPoemCatListActivity.class);
			intent.putExtra("fav", 1);
			activity.startActivity(intent);
		}
		
		else if ( v.getId() == R.id.menu_about_us ) { //about us
			Intent intent = new Intent(ctx, AboutActivity.class);
			activity.startActivity(intent);
		}else if ( v.getId() == R.id.messagesActivity ) { //messages
			Intent intent = new Intent(ctx, Ac_Messages.class);
			activity.startActivity(intent);
		}else if ( v.getId() == R.id.hafez ) { //hafez
			// Opens another app's store page in whatever handles the link.
			Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/?id=ir.valdavia.hafez"));
			activity.startActivity(intent);
		}else if ( v.getId() == R.id.karyar ) { //karyar
			Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/?id=ir.valdavia.karyar"));
			activity.startActivity(intent);
		}else if ( v.getId() == R.id.tourist ) { //tourist
			Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/?id=ir.valdavia.tourist"));
			activity.startActivity(intent);
		}else if ( v.getId() == R.id.rate_us ) { //rate us
			Intent intent = new Intent( android.content.Intent.ACTION_EDIT, Uri.parse("http://cafebazaar.ir/app/?id=ir.valdavia.molana"));
			activity.startActivity(intent);
		}else if ( v.getId() == R.id.moarrefi ) { //share
			// Subject and body come from string resources; createChooser makes the user pick the
			// target app each time.
			Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.moarrefi_subject));
			intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.moarrefi_body));
			activity.startActivity(Intent.createChooser(intent, "Share via"));
			
		}
		
	}

}
