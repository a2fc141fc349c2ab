/*
 * Shows a list of app messages, either fetched fresh over the network or rebuilt from a copy saved
 * on the device. onCreate picks the path. When a connection exists, LoadAllMessages fetches an XML
 * feed in the background, saves it to preferences and marks the first few entries as new.
 * Otherwise notConnected parses the saved string, or a built-in single entry, on the UI thread.
 * Both paths fill messageListHashMap and then call setAdapter, which hands the finished list to
 * Ad_Messages. Both paths also share pDialog for the loading dialog.
 */
package com.valdavia.haafez;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.valdavia.molana.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Ac_Messages extends ListActivity implements
		OnScrollListener {

	/**
	 * Map keys shared with Ad_Messages, which reads title, msg and type back out of each row map;
	 * KEY_ITEM is instead the XML tag of one feed entry.
	 */
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ITEM = "item";
	static final String KEY_TYPE = "type";
	static final String KEY_MSG = "msg";
	/**
	 * Each map holds type, id, msg, title and an "IS_NEW" flag as strings; it starts empty in
	 * onCreate, so list indexes match feed order.
	 */
	ArrayList<HashMap<String, String>> messageListHashMap;
	ProgressDialog pDialog;
	Ad_Messages ad_messages;

	/**
	 * Set by the background task; onPostExecute stores counters and shows the list only when this
	 * is non-null.
	 */
	URL messagesUrl=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_messages);

		ImageView backButton = (ImageView) findViewById(R.id.ibBack);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Typeface type = Typeface.createFromAsset(getAssets(), "droid.ttf");
		TextView messages_PayamHa = (TextView) findViewById(R.id.messages_PayamHa);
		messages_PayamHa.setTypeface(type);
		// When the user's fix_persian_enable setting is on, the header text is run through
		// PS.reshape; the default is off.
		boolean enable = getSharedPreferences("USERSETS", MODE_PRIVATE).getBoolean("fix_persian_enable",false);
		if (enable){
			messages_PayamHa.setText(PS.reshape(messages_PayamHa.getText().toString()));
		}


		messageListHashMap = new ArrayList<HashMap<String, String>>();
		
		
		
		// Both counters default to 1 and are only logged here; the task reads messageNumber2 again
		// itself.
		SharedPreferences settings = getSharedPreferences(
				"MessageNumbers", MODE_PRIVATE);
		int newNumber =  settings.getInt("messageNumber", 1);
		SharedPreferences settings2 = this.getApplicationContext()
				.getSharedPreferences("MessageNumbers2",
						Context.MODE_PRIVATE);
		int oldNumber =  settings2.getInt("messageNumber2", 1);
		Log.e("????", oldNumber+"????????????????????" + newNumber);
		
		
		
		
		if (NetworkUtil
				.getConnectivityStatus(getApplicationContext()) != NetworkUtil.TYPE_NOT_CONNECTED) {
			new LoadAllMessages().execute();

		} else {
			notConnected();
		}


	}
	/**
	 * Runs wholly on the UI thread: shows the dialog, parses the saved copy, builds the adapter
	 * and dismisses the dialog.
	 */
	private void notConnected() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading Messages. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
		
		
		SharedPreferences settings2 = getApplicationContext()
			.getSharedPreferences("saveMessages",
					Context.MODE_PRIVATE);
		// With nothing saved yet, the default is a one-element JSON array holding a single type 1,
		// id 1 welcome entry in the same map-string form.
		String save_messages = settings2.getString("save_messages",
				"[\"{type=1, id=1, msg=پیش از هر چیز برای دانلود این برنامه از تو سپاسگزاریم. ما تمام تلاش خود برای ارائه بی نقص ترین و زیبا ترین برنامه را داشته ایم اما می دانیم هیچ چیز کامل نیست! پس تو هم برای بهبود برنامه با ما هم مسیر شو... اگر به مشکلی برخوردید، کافیست نام و مدل گوشی خود را به همراه اسکرین شات برنامه به ایمیل استودیو سرخ بفرستی تا در اولین فرصت بررسی و رفع اشکال کنیم. بازخورد شما در مورد این برنامه ما را در مسیری که پا گذاشتیم استوار تر می کند.\n" +
						"studio.example\n" +
						"contact@studio.example, title=معرفی برنامه}\"]");
		try {
			JSONArray json = new JSONArray(save_messages);
			for (int i = 0; i < json.length(); i++) {
				// each saved entry is a map's string form: {type=.., id=.., msg=.., title=..}
				String data = (String) json.get(i);
				HashMap<String, String> feedMessage = new HashMap<String, String>();
				// The lookahead keeps each key in its piece and splits only at the comma, e.g.
				// "{type=1, id=7, msg=Hi, there, title=T}" gives "{type=1", " id=7", " msg=Hi,
				// there", " title=T}"; a comma inside msg splits only when " id=", " msg=" or "
				// title=" follows it.
				String[] feeds = data.split(",(?= id=| msg=| title=)");
				for (int j = 0; j < feeds.length; j++) {
					// The piece's position, not its key, picks the field, so the saved order must
					// stay type, id, msg, title.
					switch (j) {
					case 0:
						feeds[j] = feeds[j].replace("{type=", "");
						feedMessage.put(KEY_TYPE, feeds[j]);
						break;
					case 1:
						feeds[j] = feeds[j].replace(" id=", "");
						feedMessage.put(KEY_ID, feeds[j]);
						break;
					case 2:
						feeds[j] = feeds[j].replace(" msg=", "");
						feedMessage.put(KEY_MSG, feeds[j]);
						break;
					case 3:
						feeds[j] = feeds[j].replace(" title=", "");
						// Removes every "}" in the title, not just the closing one.
						feeds[j] = feeds[j].replace("}", "");
						feedMessage.put(KEY_TITLE, feeds[j]);
						break;
					// A fifth or later piece appears only when the message or title text itself
					// contains one of the separators; it is dropped.
					default:
						break;
					}

				}
				// Entries read from the saved copy are never shown as new.
				feedMessage.put("IS_NEW", "false");
				messageListHashMap.add(feedMessage);

			}

		} catch (JSONException e) {
			Log.e("aaaaaaaaaaaaaaaaaaaaaaaa",
					"while parsing", e);

		}
		setAdapter();
		pDialog.dismiss();

		
	}
	/**
	 * Ad_Messages copies titles, messages and types when it is built, so this must run only after
	 * the list is complete.
	 */
	private void setAdapter(){
		ad_messages = new Ad_Messages(Ac_Messages.this,
				messageListHashMap);
		setListAdapter(ad_messages);
		getListView().setOnScrollListener(this);
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * The loading dialog is shown in onPreExecute. doInBackground then fetches, parses and saves
	 * the feed and sets the new flags. Finally onPostExecute writes the counters and shows the
	 * list on the UI thread.
	 */
	class LoadAllMessages extends AsyncTask<String, String, String> {

		/**
		 * Set when any step of fetching, parsing or saving throws; onPostExecute then shows an
		 * error toast.
		 */
		protected boolean FAILED=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Ac_Messages.this);
			pDialog.setMessage("Loading Messages. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			XmlParser_FromUrl xmlP = new XmlParser_FromUrl();
			// Reset first so that a malformed address leaves it null, which skips the whole fetch
			// and onPostExecute's bookkeeping.
			messagesUrl=null;
			try {
				messagesUrl = new URL(url_all_message);
			} catch (MalformedURLException e1) {
				messagesUrl = null;
				e1.printStackTrace();
			}

			if (messagesUrl != null) {
				try {
					// Each <item> element becomes one map of its id, title, type and msg child
					// values, read through getValue.
					Document doc = xmlP.getDomElement_URL(messagesUrl);
					NodeList nl = doc.getElementsByTagName(KEY_ITEM);
					int i;
					for (i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						map.put(KEY_ID, xmlP.getValue(e, "id"));
						map.put(KEY_TITLE, xmlP.getValue(e, "title"));
						map.put(KEY_TYPE, xmlP.getValue(e, "type"));
						map.put(KEY_MSG, xmlP.getValue(e, "msg"));
						messageListHashMap.add(map);
					}
					// saved in the form that the offline branch reads back
					JSONArray json = new JSONArray();
					for (HashMap<String, String> m : messageListHashMap)
						json.put("{type=" + m.get(KEY_TYPE) + ", id=" + m.get(KEY_ID) + ", msg=" + m.get(KEY_MSG) + ", title=" + m.get(KEY_TITLE) + "}");
					SharedPreferences settings2 = getApplicationContext()
							.getSharedPreferences("saveMessages",
									Context.MODE_PRIVATE);
					Editor editor = settings2.edit();
					// Overwrites the previously saved copy with the whole freshly fetched list.
					editor.putString("save_messages", json.toString());
					editor.commit();
					Log.e("first", json.toString());
					
					SharedPreferences settings22 = getApplicationContext()
							.getSharedPreferences("MessageNumbers2",
									Context.MODE_PRIVATE);
					// messageNumber2 holds the list size stored after the last successful load;
					// its default of 1 applies on the first run.
					int mNumber2 =  settings22.getInt("messageNumber2", 1);

					int newMnumber=0;
					// The count of new entries is the growth since the last load; e.g. stored 3
					// and fetched 5 gives 2, so items 0 and 1 get IS_NEW "true" and the rest
					// "false"; a list that did not grow marks none.
					if (messageListHashMap.size() > mNumber2)
						newMnumber= messageListHashMap.size() - mNumber2;
					for (i = 0; i < nl.getLength(); i++) {
						if (newMnumber > 0) {
							newMnumber--;
							messageListHashMap.get(i).put("IS_NEW",
									"true");
						} else {
							messageListHashMap.get(i).put("IS_NEW",
									"false");

						}
					}

					// With an empty feed, get(0) throws; the catch below then sets FAILED, so the
					// error toast appears.
					Log.e("message", messageListHashMap.get(0).get("msg"));
				} catch (Exception e) {
					e.printStackTrace();
					FAILED=true;
				}
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			if (FAILED)
				Toast.makeText(getApplicationContext(), "مشکلی در برقراری ارتباط بوجود آمد", Toast.LENGTH_LONG).show();
			// Runs even when FAILED is set, as long as the address parsed.
			if (messagesUrl != null) {

				SharedPreferences settings2 = getApplicationContext()
						.getSharedPreferences("MessageNumbers2",
								Context.MODE_PRIVATE);
				Editor editor2 = settings2.edit();
				// Storing the current size makes the next load count only entries beyond it as
				// new.
				editor2.putInt("messageNumber2", messageListHashMap.size());
				editor2.commit();



				SharedPreferences settings3 = getApplicationContext()
						.getSharedPreferences("MessageNumberForMenu",
								Context.MODE_PRIVATE);
				Editor editor3 = settings3.edit();
				// Resets the mNumberForMenu counter in the MessageNumberForMenu store to 0 once
				// the messages have been loaded.
				editor3.putInt("mNumberForMenu", 0 );
				editor3.commit();



				runOnUiThread(new Runnable() {
					@Override
					public void run() {


                                setAdapter();



					}
				});

				// The dialog is dismissed only inside this branch.
				pDialog.dismiss();

			}
		}

	}
	private static String url_all_message = "http://app.example/android/molana/get_message.xml";
}
