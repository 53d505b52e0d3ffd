package com.bravinix.app.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * Has no tables. onCreate and onUpgrade do nothing, so opening it only creates or opens an empty
 * database file.
 */
@Deprecated
public class ServicesDB extends SQLiteOpenHelper {

	private static String databaseName;
	private static int version;
	private static ServicesDB servicesDB;

	public ServicesDB(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Keeps one static instance. The stored name and version change only when the instance is
	 * rebuilt.
	 */
	public static ServicesDB getInstance(Context context, String name,
			CursorFactory factory, int version) {
		if (servicesDB == null) {
			servicesDB = new ServicesDB(context, name, factory, version);
			databaseName = name;
			ServicesDB.version = version;
		} else if (!TextUtils.equals(ServicesDB.databaseName, name)) {
			servicesDB.close();
			servicesDB = new ServicesDB(context, name, factory, version);
			databaseName = name;
			ServicesDB.version = version;
		} else if (ServicesDB.version != version) {
			servicesDB.close();
			servicesDB = new ServicesDB(context, name, factory, version);
			databaseName = name;
			ServicesDB.version = version;
		}
		return servicesDB;
	}

}
