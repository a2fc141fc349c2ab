/*
 * Shows the commentary text for one poem. onCreate takes the PoemID extra and shifts it into the
 * Faal table's numbering. It then reads that row's TextMsg through DBManager and writes it, padded
 * with blank lines, into the tafsirText view. Menu setup, the stored MenuWidth, the battery
 * receiver, the clock task and the ad-hiding preference work as in ShamsPoemsListActivity.
 */
package com.valdavia.haafez;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.valdavia.haafez.UI.PersianTextView;

import ir.valdavia.molana.R;

public class TafsirActivity  extends SlidingFragmentActivity implements View.OnClickListener {
    private static final String TAG = "NIMA"; //for debuging


    /**
     * Only used inside onCreate's query and closed there.
     */
    private Cursor cursor;

    //receives battery status changes
    private final BatteryStatusReceiver mBatInfoReceiver = new BatteryStatusReceiver(TafsirActivity.this);

    boolean isNOADSPremium= false;

    /**
     * Replaced in onCreate by the intent extra minus the offset.
     */
    private int PoemID = 1;




    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Reads the premium flag before super.onCreate; its only use is the ad check at the end of
        // onCreate.
        loadData();
        super.onCreate(savedInstanceState);

        // Turning off redundant features ;)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features are requested here because they must come before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_tafsir);

        // customize the SlidingMenu
        setBehindContentView(R.layout.menu_activity_divaan);
        SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);


        int width;

        SharedPreferences userinfo = getSharedPreferences("USERSETS",MODE_PRIVATE);
        width = userinfo.getInt("MenuWidth", 110);
        // Saved width, 110 pixels on first run, until the one-time layout listener replaces and
        // stores it.
        sm.setBehindWidth(width);

        // once laid out, use the back button's height as the menu width and store it
        ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
        final ViewTreeObserver vto = ib.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Guards the listener so the measurement and preference write happen on the first
            // layout pass only.
            boolean measured = false;

            @Override
            public void onGlobalLayout() {
                if (!measured) {
                    SlidingMenu menu = getSlidingMenu();
                    ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
                    menu.setBehindWidth(ib.getHeight());
                    measured = true;

                    SharedPreferences userinfo = getSharedPreferences("USERSETS",MODE_PRIVATE);
                    SharedPreferences.Editor editor = userinfo.edit();
                    editor.putInt("MenuWidth", ib.getHeight());
                    editor.commit();
                }
            }
        });

        // poem ids in the Faal table are offset by 2129
        PoemID = getIntent().getExtras().getInt("PoemID");
        PoemID = PoemID - 2129;
        DBManager dbManager = new DBManager(this);
        // Opens the database once just to log its version; the query below opens it again.
        Log.v("NIMA","Database is there with version: "+ dbManager.getReadableDatabase().getVersion());


        String sql = "select * from Faal where PoemId="+ PoemID+"";
        // Example result: a TextMsg of "X" yields "\nX\n\n\n", one leading newline and three
        // trailing.
        String Tafsir = "\n";
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            Log.v("NIMA", "Query Result:"+cursor);
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                Tafsir += cursor.getString(cursor.getColumnIndex("TextMsg"));
                Tafsir += "\n\n\n";

                // The view is filled only when a row is found. With no row, or on SQLiteException,
                // it keeps its layout text.
                PersianTextView ptv = (PersianTextView) findViewById(R.id.tafsirText);
                ptv.setText(Tafsir);
            }


            cursor.close();
            db.close();

        }catch (SQLiteException e){
            e.printStackTrace();

        }
        // Closes the helper after both database opens above are finished.
        dbManager.close();

        // back button
        View v = findViewById(R.id.backButtonDivaan);
        v.setOnClickListener(this);
        // menu button
        v = findViewById(R.id.top_left_option);
        v.setOnClickListener(this);

        this.registerReceiver(this.mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        ClockTask ct = new ClockTask(this);
        ct.execute();

        // Uses the flag loadData set at the start of onCreate.
        if(isNOADSPremium){
            findViewById(R.id.adFrame).setVisibility(View.GONE);
        }

    }




    private void loadData() {
        SharedPreferences userinfo = getSharedPreferences("USERSETS",MODE_PRIVATE);
        isNOADSPremium = userinfo.getBoolean("isNOADSPremium", false);

        Log.d(TAG, "Saved data: NOADS = " + String.valueOf(isNOADSPremium));


    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.backButtonDivaan){
            finish();
        } else if (v.getId() == R.id.top_left_option)
            toggle();
    }


    @Override
    protected void onDestroy() {
        // Releases the battery receiver registered in onCreate before normal teardown.
        unregisterReceiver(this.mBatInfoReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens or closes the sliding menu and consumes the event; other
        // keys fall through.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggle();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
