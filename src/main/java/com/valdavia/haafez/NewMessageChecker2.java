/*
 * Fetches a message count from the server in the background and notifies the user when it exceeds
 * the count the caller last saw. check() starts LoadChecker, whose doInBackground runs
 * checkAndGet2 off the main thread and discards its result. checkAndGet2 parses the first item's
 * num value from the XML and compares it with mNumber. When the value is higher, it stores the new
 * count under MessageNumbers/messageNumber, which NetworkChangeReceiver reads for the next check,
 * and posts a notification that opens Ac_Messages.
 */
package com.valdavia.haafez;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ir.valdavia.molana.R;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewMessageChecker2 {
    // XML node keys
    static final String KEY_ITEM = "item"; // parent node
    /**
     * Child tag of the first item element whose text is parsed as the server's message count.
     */
    static final String KEY_NUMBER = "num";
    int newMessageNumber = 0;
    int updatedMessageNumber;
    /**
     * Count the caller last saw, supplied at construction; the server value must be strictly
     * greater for a notification.
     */
    int mNumber;
    /**
     * Used for preferences, resources and the notification service; the background task keeps it
     * referenced until checkAndGet2 returns.
     */
    Context context;
    static final String NUMBER_URL = "http://messages.example/android/molana/message_number.xml";

    public NewMessageChecker2(Context context, int mNumber) {
        this.context = context;
        this.mNumber = mNumber;
    }

    public void check(){
        new LoadChecker().execute();

    }

    class LoadChecker extends AsyncTask<String, String, String> {

        /**
         * Checks the server for new messages in the background
         */
        protected String doInBackground(String... args) {
            checkAndGet2();

            return null;
        }

        /**
         * Empty: all work, including posting the notification, happens inside doInBackground.
         */
        protected void onPostExecute(String file_url) {

        }

    }



    public int checkAndGet2() {
        URL url = null;
        XmlParser_FromUrl parser = new XmlParser_FromUrl();
        try {
            url = new URL(NUMBER_URL);
        }catch (MalformedURLException tp){
            Log.e("er","error !tp url");
            tp.printStackTrace();
        }
        if(url!=null){

            Document doc = null;
            // Any exception while fetching or parsing is swallowed, leaving doc null so the method
            // returns 0.
            try{
            doc = parser.getDomElement_URL(url);
            }catch (Exception ef){

            }
            if(doc!= null){
                // parsing xml notes
                NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                Element e = (Element) nl.item(0);

                // The first item element is the only one read; any further items are ignored.
                updatedMessageNumber = Integer.parseInt(parser.getValue(e, KEY_NUMBER));
                Log.e("updatedNumber",updatedMessageNumber+"");
                // Worked example: mNumber 7 and server value 10 store 10 and report 3 new
                // messages; a server value of 7 or less stores nothing and returns 0.
                if(updatedMessageNumber>mNumber){
                    SharedPreferences messageNumbers = context.getSharedPreferences("MessageNumbers",Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = messageNumbers.edit();
                    editor.putInt("messageNumber",updatedMessageNumber);
                    editor.commit();
                    newMessageNumber = updatedMessageNumber - mNumber;

                    // build notification to inform user of new messages
                    CharSequence tickerText = newMessageNumber + " پیام جدید در مولانا";
                    CharSequence contentTitle = "مولانا :" ;
                    CharSequence contentText = "شما "+ newMessageNumber + " پیام جدید دارید";
                    Intent notificationIntent = new Intent(context, Ac_Messages.class);

                    // Request code 0 and flags 0; the intent opens the messages screen when the
                    // notification is tapped.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.notif32)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif72))
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setTicker(tickerText)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent);

                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // mId allows you to update the notification later on.
                    mNotificationManager.notify(11, mBuilder.build());

                }
                // Returns the difference only when a newer count was found; otherwise the field's
                // initial 0.
                return newMessageNumber;
            }

        }
        return 0;

    }


    // placeholder that always returns 5
    public int checkAndGet() {

        return 5;

    }
}
