package com.valdavia.haafez;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the bundled databases, by file name, in the app's database folder. The files are
 * copied from the assets by MainActivity, so nothing is created or upgraded here.
 */
public class DBManagerCostum extends SQLiteOpenHelper {

	public DBManagerCostum(Context context, String fileName) {
		super(context, fileName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
