/*
 * Full-screen list of four poem sections with a left sliding menu. Tapping a row opens
 * MasnaviManaviPoemCatListActivity with a category id and database name. The activity shares two
 * USERSETS preferences with TafsirActivity. MenuWidth sizes the menu and is replaced once layout
 * measures the back button. isNOADSPremium hides the ad frame. A battery receiver registered in
 * onCreate is released in onDestroy, and a ClockTask is started with the activity.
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

import ir.valdavia.molana.R;

public class ShamsPoemsListActivity  extends SlidingFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "NIMA"; //for debuging


    //receives battery status changes
    private final BatteryStatusReceiver mBatInfoReceiver = new BatteryStatusReceiver(ShamsPoemsListActivity.this);

    /**
     * Filled by loadData; the default false keeps the ad frame visible when nothing was saved.
     */
    boolean isNOADSPremium= false;




    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turning off redundant features ;)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The title feature must be requested before content is set, which is why
        // requestWindowFeature precedes this call.
        setContentView(R.layout.activity_poems_list);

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
        // Starts with the saved width, 110 pixels on first run, until the layout listener below
        // replaces it with a measured value.
        width = userinfo.getInt("MenuWidth", 110);
        sm.setBehindWidth(width);

        // once laid out, use the back button's height as the menu width and store it
        ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
        final ViewTreeObserver vto = ib.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Set after the first pass so the work runs once; the listener stays registered and
            // later layout passes return immediately.
            boolean measured = false;

            @Override
            public void onGlobalLayout() {
                if (!measured) {
                    SlidingMenu menu = getSlidingMenu();
                    ImageButton ib = (ImageButton) findViewById(R.id.backButtonDivaan);
                    // Example: a back button laid out 96 pixels tall makes the menu 96 pixels
                    // wide, and 96 becomes the starting width on the next launch.
                    menu.setBehindWidth(ib.getHeight());
                    measured = true;

                    SharedPreferences userinfo = getSharedPreferences("USERSETS",MODE_PRIVATE);
                    SharedPreferences.Editor editor = userinfo.edit();
                    editor.putInt("MenuWidth", ib.getHeight());
                    editor.commit();
                }
            }
        });


        // Built with resource 0 because getView inflates its own row layout; items start empty and
        // are added below.
        SampleAdapter myAdapter = new SampleAdapter(this);

        // Each row is created with noIcon true and noNumber false, so only the number image is
        // shown. The order of the add calls fixes the positions that onItemClick maps to
        // categories.
        myAdapter.add(new SampleItem("غزلیات",R.drawable.menu_favourite, R.drawable.num3229, true, false));
        myAdapter.add(new SampleItem("مستدرکات",R.drawable.menu_favourite, R.drawable.num2, true, false));
        myAdapter.add(new SampleItem("ترجیعات",R.drawable.menu_favourite, R.drawable.num44, true, false));
        myAdapter.add(new SampleItem("رباعیات",R.drawable.menu_favourite, R.drawable.num1994, true, false));

        // attach the adapter to a ListView
        ListView lv = (ListView)findViewById(R.id.poemTypes);
        lv.setBackgroundColor(Color.TRANSPARENT);
        lv.setOnItemClickListener(this);
        lv.setAdapter(myAdapter);

        // back button
        View v = findViewById(R.id.backButtonDivaan);
        v.setOnClickListener(this);
        // menu button
        v = findViewById(R.id.top_left_option);
        v.setOnClickListener(this);

        // Must stay paired with the unregisterReceiver call in onDestroy.
        this.registerReceiver(this.mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        ClockTask ct = new ClockTask(this);
        ct.execute();

        // Must run before the premium check below, which reads the flag it sets.
        loadData();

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
        // Routes by view id: the back button closes the screen and the top-left button slides the
        // menu open or closed.
        if(v.getId() == R.id.backButtonDivaan){
            finish();
        } else if (v.getId() == R.id.top_left_option)
            toggle();
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(this.mBatInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.d(TAG, "Position Pressed: "+ position);

        // Positions 0 to 3 map to CatID 1 to 4, all in database "sh"; for example, the third row
        // (position 2) opens CatID 3. Any other position does nothing.
        if(position == 0){


            Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
            intent.putExtra("CatID", 1);
            intent.putExtra("dbName", "sh");
            startActivity(intent);



        } else if (position == 1){

            Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
            intent.putExtra("CatID", 2);
            intent.putExtra("dbName", "sh");
            startActivity(intent);

        } else if (position == 2){

            Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
            intent.putExtra("CatID", 3);
            intent.putExtra("dbName", "sh");
            startActivity(intent);


        } else if (position == 3){

            Intent intent = new Intent(this, MasnaviManaviPoemCatListActivity.class);
            intent.putExtra("CatID", 4);
            intent.putExtra("dbName", "sh");
            startActivity(intent);

        }




    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the sliding menu and consumes the event; every other key
        // gets default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggle();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * One list row: a label plus image resources. noIcon and noNumber skip setting the matching
     * image.
     */
    private class SampleItem {
        public String tag;
        public int iconRes;
        public int numRes;
        public boolean noIcon,noNumber;
        public SampleItem(String tag, int iconRes, int numRes, boolean noIcon, boolean noNumber) {
            this.tag = tag;
            this.iconRes = iconRes;
            this.numRes = numRes;
            this.noIcon = noIcon;
            this.noNumber = noNumber;
        }
    }

    /**
     * Adapter that fills poem_list_row views from SampleItem fields, reusing recycled rows when
     * given one.
     */
    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so the row keeps no layout parameters from the
                // ListView.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.poem_list_row, null);
            }
            // When an image is skipped, that view keeps whatever the layout or a recycled row
            // already showed.
            if(!getItem(position).noIcon){
                ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
                icon.setImageResource(getItem(position).iconRes);
            }
            if(!getItem(position).noNumber) {
                ImageView iconNum = (ImageView) convertView.findViewById(R.id.row_iconNum);
                iconNum.setImageResource(getItem(position).numRes);
            }
            PersianTextView title = (PersianTextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);

            return convertView;
        }

    }

}
