/*
 * Opens local_healthdata.db. When the file does not exist yet, it is filled by running the SQL in
 * R.raw.local_healthdata through HospitalDBHelper.execRaw.
 */
package com.melvitia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvitia.wbaobei.R;

/**
 * 身高、体重、头围标准库：第一次打开时执行 res/raw/local_healthdata 中的SQL
 */
public class HealthDateDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "local_healthdata.db";
	private Context context;

	public HealthDateDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HospitalDBHelper.execRaw(context, db, R.raw.local_healthdata);
	}

	/**
	 * With DATABASE_VERSION at 1 this is never invoked; existing tables change only when the file
	 * is created again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
