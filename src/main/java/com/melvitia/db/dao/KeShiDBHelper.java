/*
 * Opens keshi1.db and fills it on first creation from the SQL in R.raw.keshi1 via
 * HospitalDBHelper.execRaw; onUpgrade does nothing, so the data changes only when the file is
 * recreated.
 */
package com.melvitia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvitia.wbaobei.R;

/**
 * 科室库：第一次打开时执行 res/raw/keshi1 中的SQL，一级科室的PARENTID为0
 */
public class KeShiDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "keshi1.db";
	private Context context;

	public KeShiDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HospitalDBHelper.execRaw(context, db, R.raw.keshi1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
