/*
 * Sends a map of form fields as a URL-encoded POST body on a background thread, then reports on
 * the main thread whether it went, as a Persian toast through the ContactActivity it was given.
 * Only an HTTP 200 reply counts as sent. Any exception, such as a refused connection or a bad
 * address, counts as failed.
 */
package com.valdavia.haafez;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the contact form's fields, form-encoded, to the address given to execute, and tells the
 * user through ContactActivity.showToast whether the message went.
 */
public class AsyncHttpPost extends AsyncTask<String, Void, Boolean> {

	/**
	 * Must be a ContactActivity, since onPostExecute casts it to reach showToast.
	 */
	private Context context;
	private HashMap<String, String> data;

	public AsyncHttpPost(Context context, HashMap<String, String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined with & in whatever order the HashMap iterates, and a space encodes
			// as a plus, so {b=x y} gives b=x+y.
			for (Map.Entry<String, String> field : data.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e("AsyncHttpPost", "post failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		((ContactActivity) context).showToast(sent ? "پیام شما ارسال شد" : "ارسال پیام ناموفق بود");
	}
}
