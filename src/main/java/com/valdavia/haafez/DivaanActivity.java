/*
 * Shows a biography screen with a left sliding menu. onCreate reads the premium flag, goes full
 * screen and inflates the content and the menu. It joins the biography string array into one text,
 * passes it through Tools.fa, and wires the back and menu buttons to onClick. The menu width
 * starts from the saved "MenuWidth" value; a one-time layout listener then replaces it with the
 * back button's measured height and saves that value for later launches. A battery receiver is
 * registered in onCreate and removed in onDestroy, and a ClockTask runs with this activity.
 */
package com.valdavia.haafez;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.valdavia.haafez.UI.PersianTextView;

import ir.adad.Adad;
import ir.valdavia.molana.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DivaanActivity extends SlidingFragmentActivity implements View.OnClickListener {
	/**
	 * Filled by loadData, which onCreate calls first so the ad check at the end of onCreate sees
	 * the saved value; a missing key counts as not premium.
	 */
	boolean isPremium = false;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  loadData();
	  
	  
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  setContentView(R.layout.activity_divaan);
			
	  // Inflates the view that sits behind the main content; getSlidingMenu below configures how
	  // it slides over.
	  setBehindContentView(R.layout.menu_activity_divaan);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		
		//get setting value
	  	SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		// 110 applies only until the layout listener below has measured and saved a real width.
		int  width =  settings.getInt("MenuWidth", 110);
		
		menu.setBehindWidth(width);
	  
			// once laid out, size the menu to the back button's height


			ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);

			ViewTreeObserver vto = ib.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        // Global layout fires on every layout pass, so this flag limits the resize and the
		        // save to the first pass.
		        boolean measured = false;
				@Override
		        public void onGlobalLayout() {
		            if(!measured){
		            	SlidingMenu menu = getSlidingMenu();
		            	ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
		            	// Uses the button's height as the menu width: a back button 96 px tall
		            	// gives a 96 px menu strip.
		            	menu.setBehindWidth(ib.getHeight());
		        		
		                measured=true;
		                
		              //update width
		        	  	SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		        		SharedPreferences.Editor editor = settings.edit();
		       		 	editor.putInt("MenuWidth",ib.getHeight() );
						editor.commit();
		            }
		        }
		    });

	  PersianTextView ptv = (PersianTextView) findViewById(R.id.texttest1);
	  String[] bio = getResources().getStringArray(R.array.biography); 
	  // Starts with a newline and follows each entry with a blank line: entries A and B give
	  // "\nA\n\nB\n\n".
	  String text = "\n";
	  for (String string : bio) {
		text += string + "\n\n";  
	  }
	  
	  Tools t = new Tools();
	  // Tools.enable is static, so it must be set before fa runs; it follows the saved
	  // "fix_persian_enable" choice, which defaults to true.
	  Tools.enable = settings.getBoolean("fix_persian_enable", true);
	  ptv.setText(t.fa(text));
	  
	  
	  View v = findViewById(R.id.backButtonDivaan);
	  v.setOnClickListener(this);
	  
	  v = findViewById(R.id.top_left_option);
	  v.setOnClickListener(this);
	  
	  // The battery broadcast is sticky, so the receiver gets the current state at once; the same
	  // final instance is unregistered in onDestroy.
	  registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	  
	  
		ClockTask ct = new ClockTask(this);
		ct.execute();
	  
		// Premium users get ads turned off in the Adad library, and the ad frame is set to GONE so
		// it takes no layout space.
		if ( isPremium ) {
			Adad.setDisabled(true);
			findViewById(R.id.adFrame).setVisibility(View.GONE);
		}
	  
	  
 }
	 
	/**
	 * Reads from the same "USERSETS" file used for the menu width and the text-fix setting.
	 */
	private void loadData() {
		SharedPreferences settings = getSharedPreferences("USERSETS", MODE_PRIVATE);
		
		isPremium = settings.getBoolean("isPremium", false);
		Log.d("NIMA", "Saved data: NOADS = " + isPremium);
	}
	
	 /**
	  * Shows an error toast, then overwrites hafez.db in the app's database folder with the asset
	  * copy in 1 KB chunks. IO failures are only logged, and the activity finishes and restarts in
	  * either case so it reopens against the copied file.
	  */
	 public void copyDatabase (){
		  try {
		   

			  //copy the bundled database into the database folder

				   Toast.makeText(getApplicationContext(),"دیتابیس دچار مشکل شده است",Toast.LENGTH_LONG).show();
				   File dbPath = getApplicationContext().getDatabasePath("hafez.db");
				   InputStream in = getAssets().open("hafez.db");
				   OutputStream out = new FileOutputStream(dbPath.getAbsolutePath());
				   byte[] buffer = new byte[1024];
				   int length;
				   // read returns -1 at end of stream, which ends the loop; a short read writes
				   // only length bytes.
				   while ((length = in.read(buffer)) > 0){
				    out.write(buffer, 0, length);
				   }
				   in.close();
				   out.close();

		  }catch (FileNotFoundException e) { 
		   e.printStackTrace();
		  }catch (IOException e1) {
		   Log.v("TAG", "ioexeption");
		   e1.printStackTrace();}

		  Intent intent = new Intent(DivaanActivity.this, DivaanActivity.class);
		  DivaanActivity.this.finish();
		  startActivity(intent);
	 }

	/**
	 * The back button closes this screen; the top-left button opens or closes the sliding menu.
	 */
	public void onClick(View v) {
		if ( v.getId() == R.id.backButtonDivaan ) {
			finish();
		} else if ( v.getId() == R.id.top_left_option ) {
			toggle();
		}
	}

	//---------------------------- battery status update -----------------------
	private final BatteryStatusReceiver mBatInfoReceiver = new BatteryStatusReceiver(this); 

	

	 protected void onDestroy() {
	  this.unregisterReceiver(this.mBatInfoReceiver);
	  super.onDestroy();
	 }	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event ) {
	// The hardware menu key toggles the sliding menu and consumes the event; other keys get
	// default handling.
	if(keyCode == KeyEvent.KEYCODE_MENU) {
	toggle();
		return true;
	}
	else {
	return super.onKeyDown(keyCode, event);
	}
	}

}
