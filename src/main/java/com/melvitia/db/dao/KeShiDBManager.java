/*
 * Loads the child rows of one parent ID from the pubcat table into KeShi objects. Each call uses
 * the shared lock and runs inside a transaction. It reopens the database at the start of the call
 * and closes the helper at the end.
 */
package com.melvitia.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvitia.db.model.KeShi;

import java.util.ArrayList;
import java.util.List;

public class KeShiDBManager {

	private KeShiDBHelper helper;
	private SQLiteDatabase db;

	public KeShiDBManager(Context context) {
		helper = new KeShiDBHelper(context);

		db = helper.getWritableDatabase();
	}
		
	private static final Integer lock = 1;

	public List<KeShi> load_Keshi(int keshiID) {
		synchronized (lock) {
		
			List<KeShi> listm_KeShi = new ArrayList<KeShi>();
			KeShi keshi;
			// The database is reopened here because the previous call's helper.close() closed it.
			db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				String querystring=String.format("SELECT * FROM pubcat where PARENTID=%s", keshiID);
				Cursor c = db.rawQuery(querystring, null);
				while (c.moveToNext()) {
					keshi = new KeShi();
					keshi.setCATID(c.getInt(0));
					// Column 1 is skipped; only columns 0, 2 and 3 are copied.
					keshi.setCATNAME(c.getString(2));
					keshi.setCAT_NO(c.getString(3));
					
					
					listm_KeShi.add(keshi);
				}
				c.close();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				helper.close();
				return listm_KeShi;
			}
		}
	}
	

}
