// Stand-in for the in-app store: billing is not rebuilt. It says that purchase is not available
// and sets no premium flag.
package ir.valdavia.molana;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.store_unavailable);
		setContentView(text);
	}
}
