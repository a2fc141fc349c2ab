package com.valdavia.haafez;

import android.content.Context;

/**
 * Opens hafez.db, which holds the Faal table.
 */
public class DBManager extends DBManagerCostum {

	public DBManager(Context context) {
		super(context, "hafez.db");
	}
}
