/*
 * Creates hospital.db on first open by running the statements in R.raw.hospital. It also holds
 * execRaw, the raw-SQL loader that the other database helpers in this package call from their
 * onCreate.
 */
package com.melvitia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvitia.wbaobei.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 医院库：第一次打开时执行 res/raw/hospital 中的SQL建表并写入数据
 */
public class HospitalDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "hospital.db";
	private Context context;

	public HospitalDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execRaw(context, db, R.raw.hospital);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/** 逐条执行raw文件中以分号加换行结尾的SQL语句 */
	static void execRaw(Context context, SQLiteDatabase db, int raw) {
		try {
			InputStream in = context.getResources().openRawResource(raw);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole resource is copied into memory first so it can be decoded as UTF-8 in one
			// piece; read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// A statement ends at a semicolon followed by optional whitespace and a newline, so
			// ";\r\n" also splits. A semicolon with more text after it on the same line stays
			// inside its statement, and blank pieces are skipped.
			for (String sql : out.toString("UTF-8").split(";\\s*\n")) {
				if (sql.trim().length() > 0) {
					db.execSQL(sql);
				}
			}
		} catch (IOException e) {
			// An unchecked exception aborts onCreate, so SQLiteOpenHelper rolls back its creation
			// transaction and tries again on the next open.
			throw new RuntimeException(e);
		}
	}
}
