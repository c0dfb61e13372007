/*
 * Reads growth reference rows from three tables through a database that the constructor opens once
 * and keeps in a field for every later call. Each loader takes an xb value, selects the matching
 * rows from the Height, Weight or HeadCircum table, and copies columns 2 to 5 into one
 * BabyHeightWeight per row. All loaders hold a shared lock and read inside a transaction, so calls
 * from several threads run one at a time. Once closeDB is called, the held database is closed and
 * no loader reopens it.
 */
package com.melvitia.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvitia.db.model.BabyHeightWeight;

import java.util.ArrayList;
import java.util.List;

public class HealthDBManager {

	private HealthDateDBHelper helper;
	private SQLiteDatabase db;

	public HealthDBManager(Context context) {
		helper = new HealthDateDBHelper(context);

		db = helper.getWritableDatabase();
	}
		
	/**
	 * Autoboxing 1 yields the cached Integer.valueOf(1), so this is the same monitor object as the
	 * lock in HospitalDBManager and KeShiDBManager, and loads in all three managers exclude each
	 * other.
	 */
	private static final Integer lock = 1;

	public List<BabyHeightWeight> load_height(int xb) {
		synchronized (lock) {
		
			List<BabyHeightWeight> listm_BabyHeight = new ArrayList<BabyHeightWeight>();
			BabyHeightWeight m_BabyHeight;
			db.beginTransaction();
			try {
				// xb is an int printed with %s, so xb 1 gives the query text "SELECT * FROM Height
				// where xb=1".
				String querystring=String.format("SELECT * FROM Height where xb=%s", xb);
				Cursor c = db.rawQuery(querystring, null);
				while (c.moveToNext()) {
					m_BabyHeight = new BabyHeightWeight();
					// Columns are read by position, so columns 0 and 1 are skipped and the table's
					// column order must match this mapping.
					m_BabyHeight.yl=c.getInt(2);
					m_BabyHeight.zws=c.getDouble(3);
					m_BabyHeight.f1sd=c.getDouble(4);
					m_BabyHeight.z1sd=c.getDouble(5);
					
					listm_BabyHeight.add(m_BabyHeight);
				}
				c.close();
			} catch(Exception e){
				e.printStackTrace();
			}
			finally {
				db.endTransaction();
				return listm_BabyHeight;
			}
		}
	}

	public List<BabyHeightWeight> load_weight(int xb) {
		synchronized (lock) {
			List<BabyHeightWeight> listm_BabyHeight = new ArrayList<BabyHeightWeight>();
			BabyHeightWeight m_BabyHeight;

			db.beginTransaction();
			try {
				String querystring=String.format("SELECT * FROM Weight where xb=%s ", xb);
				Cursor c = db.rawQuery(querystring, null);
				while (c.moveToNext()) {
					m_BabyHeight = new BabyHeightWeight();
					// Same positional mapping as load_height, applied to the Weight table.
					m_BabyHeight.yl=c.getInt(2);
					m_BabyHeight.zws=c.getDouble(3);
					m_BabyHeight.f1sd=c.getDouble(4);
					m_BabyHeight.z1sd=c.getDouble(5);
					
					listm_BabyHeight.add(m_BabyHeight);
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				return listm_BabyHeight;
			}
		}
	}
	
	
	public List<BabyHeightWeight> load_HeadCircum(int xb) {
		synchronized (lock) {
			List<BabyHeightWeight> listm_BabyHeight = new ArrayList<BabyHeightWeight>();
			BabyHeightWeight m_BabyHeight;
			db.beginTransaction();
			try {
				String querystring=String.format("SELECT * FROM HeadCircum where xb=%s", xb);
				Cursor c = db.rawQuery(querystring, null);
				while (c.moveToNext()) {
					m_BabyHeight = new BabyHeightWeight();
                    // Same positional mapping as load_height, applied to the HeadCircum table.
                    m_BabyHeight.yl=c.getInt(2);
					m_BabyHeight.zws=c.getDouble(3);
					m_BabyHeight.f1sd=c.getDouble(4);
					m_BabyHeight.z1sd=c.getDouble(5);
					
					listm_BabyHeight.add(m_BabyHeight);
				}
				c.close();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				return listm_BabyHeight;
			}
		}
	}
	

	public void closeDB() {
		db.close();
	}

}
