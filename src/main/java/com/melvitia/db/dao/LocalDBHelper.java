/*
 * Opens Local.db at version 1 and creates three tables that rely on composite or single primary
 * keys. Opening the database in the constructor also creates the file and runs onCreate.
 */
package com.melvitia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class LocalDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Local.db";

	public LocalDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// enable write-ahead logging on API level 11 and above
		if (Build.VERSION.SDK_INT >= 11) {
			// Opening here runs onCreate on first use, before write-ahead logging is turned on.
			SQLiteDatabase db = getWritableDatabase();
			db.enableWriteAheadLogging();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ " [UserLogTable] ([ID] VARCHAR PRIMARY KEY,[BLID] INTEGER,[YHID] INTEGER,[BBID] INTEGER,[SJ] VARCHAR,[YY] VARCHAR,[KS] VARCHAR,[YS] VARCHAR,[JL] VARCHAR,[ZT] INTEGER,[LC] INTEGER);");//用户日志表
		// The composite key (ID, TPM) allows one row for each ID and picture name pair.
		db.execSQL(" CREATE TABLE IF NOT EXISTS [UsePicTable] ( [ID] VARCHAR , [TPM] VARCHAR, [ZT] INTEGER, [IndexPIC] INTEGER, PRIMARY KEY(ID,TPM));");//上传图片表
		// One row per user, baby, pgbbh and mxxh combination.
		db.execSQL("CREATE TABLE IF NOT EXISTS [HealthAssessTable] ([YHID]  INTEGER ,[BBID]  INTEGER, [pgbbh] VARCHAR,[mxxh]  INTEGER,[Indexnum] INTEGER,PRIMARY KEY(YHID,BBID,pgbbh,mxxh));");//保健评估表
		
	}

	/**
	 * onCreate runs only when the file is first created, and this body is empty, so raising
	 * DATABASE_VERSION leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
