/*
 * Adapter that draws each message map as one list row. Its constructor copies every row's title,
 * message, numeric type and new flag into parallel lists. It also loads the font and the reshaping
 * preference once. getView reuses recycled rows through a ViewHolder tag and sets the icon, label
 * and colour from the type. It shows the new marker from the flag and slides each row in the first
 * time scrolling down reaches it.
 */
package com.valdavia.haafez;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.valdavia.molana.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Ad_Messages extends BaseAdapter {

    private LayoutInflater inflator;
    /**
     * getCount reads this list while getView reads the copied lists, so both stay in step only
     * while this list is not changed after construction.
     */
    ArrayList<HashMap<String, String>> messageListHashMap;
    private ArrayList<String> title = new ArrayList<String>();
    private ArrayList<String> msg = new ArrayList<String>();
    private ArrayList<Integer> type = new ArrayList<Integer>();
    private ArrayList<Boolean> isNew = new ArrayList<Boolean>();
    Context context;
    Typeface typeface;
    /**
     * Starts at -1 so that row 0 animates on its first draw.
     */
    private int lastPosition = -1;
    boolean enable;

    public Ad_Messages(Context context,
                       ArrayList<HashMap<String, String>> messageListHashMap) {

        this.messageListHashMap = messageListHashMap;
        this.context = context;
        for (int i = 0; i < messageListHashMap.size(); i++) {

            title.add(messageListHashMap.get(i).get(
                    Ac_Messages.KEY_TITLE));
            msg.add(messageListHashMap.get(i).get(Ac_Messages.KEY_MSG));
            // A missing or non-numeric type makes Integer.parseInt throw, failing construction;
            // Boolean.parseBoolean gives true only for "true" in any case, so a missing IS_NEW
            // reads as false.
            type.add(Integer.parseInt(messageListHashMap.get(i).get(
                    Ac_Messages.KEY_TYPE)));
            isNew.add(Boolean.parseBoolean(messageListHashMap.get(i).get(
                    "IS_NEW")));

        }
        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Typeface.createFromAsset(inflator.getContext().getAssets(),
                "droid.ttf");
        enable = context.getSharedPreferences("USERSETS", Context.MODE_PRIVATE).getBoolean("fix_persian_enable",false);
    }

    @Override
    public int getCount() {
        return messageListHashMap.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a fresh row; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {

            convertView = inflator.inflate(R.layout.b_messages, parent, false);
            holder = new ViewHolder();

            holder.newMessageImage = (ImageView) convertView
                    .findViewById(R.id.newMessage);
            holder.typeImage = (ImageView) convertView
                    .findViewById(R.id.message_type_pic);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.message_title);
            holder.messageView = (TextView) convertView
                    .findViewById(R.id.message_description);
            holder.typeView = (TextView) convertView
                    .findViewById(R.id.message_type);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Both branches choose the same icon, label and colour by type: 1 gets etela_new and
        // #1cbc9b, any other value gets berooz_new and #f9a522; only the new marker's visibility
        // differs.
        if (isNew.get(position)) {


            holder.newMessageImage.setVisibility(View.VISIBLE);
            if (type.get(position) == 1) {
                holder.typeImage.setImageResource(R.drawable.etela_new);
                holder.typeView.setTextColor(Color.parseColor("#1cbc9b"));
                holder.typeView.setText("اطلاع رسانی");
            } else {

                holder.typeImage.setImageResource(R.drawable.berooz_new);
                holder.typeView.setText("بروز رسانی");
                holder.typeView.setTextColor(Color.parseColor("#f9a522"));
            }

        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether new or
            // not.
            holder.newMessageImage.setVisibility(View.INVISIBLE);
            if (type.get(position) == 1) {
                holder.typeImage.setImageResource(R.drawable.etela_new);
                holder.typeView.setTextColor(Color.parseColor("#1cbc9b"));
                holder.typeView.setText("اطلاع رسانی");
            } else {
                holder.typeImage.setImageResource(R.drawable.berooz_new);
                holder.typeView.setTextColor(Color.parseColor("#f9a522"));
                holder.typeView.setText("بروز رسانی");
            }
        }

        holder.titleView.setTypeface(typeface, Typeface.BOLD);

        // The link mask is set before setText below, so links, emails and phone numbers found in
        // the text become tappable.
        holder.messageView.setAutoLinkMask(Linkify.ALL);
        holder.messageView.setTypeface(typeface);
        holder.typeView.setTypeface(typeface);

        if (!enable){
            holder.titleView.setText(title.get(position));
            holder.messageView.setText(msg.get(position));
        }else{

            // The type label was set fresh above on every bind, so reshaping it here never applies
            // twice.
            holder.titleView.setText(PS.reshape(title.get(position)));
            holder.messageView.setText(PS.reshape(msg.get(position)));
            holder.typeView.setText(PS.reshape(holder.typeView.getText().toString()));
        }

        // The row slides up from one own height below over 600 ms. E.g. rows 0 to 6 animate on
        // first show, scrolling to 7 animates it, but scrolling back to 3 does not. Since 3 then
        // becomes lastPosition, scrolling down again animates 4 onward once more.
        if (position > lastPosition) {
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(600);
            convertView.startAnimation(animation);

        }
        lastPosition = position;

        return convertView;
    }

    public static class ViewHolder {

        public TextView titleView;
        public TextView messageView;
        public TextView typeView;
        ImageView typeImage;
        ImageView newMessageImage;
    }
}
