/*
 * Keeps the clock view of the given activity updated by chaining short tasks. onPreExecute shows
 * the time at once. doInBackground formats the time, sleeps one second and returns that value,
 * which onPostExecute displays. onPostExecute then starts a new task, since a task instance runs
 * only once, and stops the chain when the activity is destroyed.
 */
package com.valdavia.haafez;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import ir.valdavia.molana.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClockTask extends AsyncTask<String, Void, String> {

    Activity activity;

    public ClockTask(Activity _activity) {
        activity = _activity;
    }

    public void setTime(String text) {
        TextView tv = (TextView) activity.findViewById(R.id.clock);
        tv.setText(Tools.fa_num(text));
    }

    @SuppressLint("SimpleDateFormat")
    protected void onPreExecute() {
        // "hh" is the 12-hour field, so 15:07 shows as "03:07".
        SimpleDateFormat dt = new SimpleDateFormat("hh:mm");
        String formattedDate = dt.format(new Date());
        setTime(formattedDate);
        super.onPreExecute();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected String doInBackground(String... params) {

        SimpleDateFormat dt = new SimpleDateFormat("hh:mm");
        // Formatted before the sleep, so the shown time can lag the real one by up to a second.
        String formattedDate = dt.format(new Date());
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    protected void onPostExecute(String result) {
        setTime(result);
        if (!activity.isDestroyed())
            new ClockTask(activity).execute();
        super.onPostExecute(result);
    }
}
