/*
 * Contact form that sends a message through AsyncHttpPost. onCreate fills a topic spinner from the
 * contact_stats array, and the selected index is kept in position. On send, onClick builds a map
 * of username, subject, reply address and body and posts it to myURL. The back button finishes the
 * activity.
 */
package com.valdavia.haafez;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import ir.valdavia.molana.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactActivity extends Activity implements OnClickListener,
		OnItemSelectedListener {
	/**
	 * Starts at 0 to match the spinner's first item; spinner indexes equal indexes into
	 * contact_stats because the spinner list is built in array order.
	 */
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		Tools tools = new Tools();
		// The static flag is set before tools.fa is called below; here it defaults to true when
		// the setting is absent.
		Tools.enable = getSharedPreferences("USERSETS", MODE_PRIVATE)
				.getBoolean("fix_persian_enable",true);

		String[] topics = getResources().getStringArray(R.array.contact_stats);
		List<String> SpinnerArray = new ArrayList<String>();
		for (int i = 0; i < topics.length; i++) {
			SpinnerArray.add(tools.fa(topics[i]));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SpinnerArray);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.spinner_contact);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);

		ImageButton btn = (ImageButton) findViewById(R.id.sendMailButton);
		btn.setOnClickListener(this);
		ImageView btn2 = (ImageView) findViewById(R.id.ibBack);
		btn2.setOnClickListener(this);

	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sendMailButton) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("username", "Molana User");

			String[] stats = getResources()
					.getStringArray(R.array.contact_stats);
			// The subject uses the raw array entry, not the fa-converted text shown in the
			// spinner.
			data.put("subject", "Molana-" + stats[position]);
			data.put("address",
					((EditText) findViewById(R.id.contactMail)).getText()
							.toString());
			data.put("text",
					((EditText) findViewById(R.id.contactText)).getText()
							.toString());
			AsyncHttpPost asyncHttpPost = new AsyncHttpPost(ContactActivity.this,
					data);
			// myURL, though declared further down, is an instance field set during construction,
			// so it already holds the address when onClick runs.
			asyncHttpPost.execute(myURL);
		} else if (v.getId() == R.id.ibBack) {
			this.finish();
		}
	}

	private String myURL = "https://app.example/android/mail.php";

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		position = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
