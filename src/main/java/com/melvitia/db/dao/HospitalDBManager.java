/*
 * Loads the hospital rows for one city ID from the unit table into Hospital objects. Each call
 * takes the lock and reads inside a transaction. It closes the helper afterwards, so every query
 * opens its own database.
 */
package com.melvitia.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvitia.db.model.Hospital;

import java.util.ArrayList;
import java.util.List;

public class HospitalDBManager {

	private HospitalDBHelper helper;
	private SQLiteDatabase db;

	public HospitalDBManager(Context context) {
		helper = new HospitalDBHelper(context);

		db = helper.getWritableDatabase();
	}
		
	private static final Integer lock = 1;

	public List<Hospital> load_Hospital(int cityID) {
		synchronized (lock) {
		
			List<Hospital> listm_Hospital = new ArrayList<Hospital>();
			Hospital hospital;
			// The database is fetched again here because helper.close() at the end of the previous
			// call closed it.
			db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				String querystring=String.format("SELECT * FROM unit where CITY_ID=%s", cityID);
				Cursor c = db.rawQuery(querystring, null);
				while (c.moveToNext()) {
					hospital = new Hospital();
					// Columns 0 to 5 map in order to the unit ID, state, city ID, config value,
					// name and address.
					hospital.setUNIT_ID(c.getInt(0));
					hospital.setUNIT_STATE(c.getInt(1));
					hospital.setCITY_ID(c.getInt(2));
					hospital.setCFG_VALUE(c.getString(3));
					hospital.setUNIT_NAME(c.getString(4));
					hospital.setADDRESS(c.getString(5));
					
					
					listm_Hospital.add(hospital);
				}
				c.close();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				// Closing the helper after each query leaves the db field pointing at a closed
				// database until the next call reassigns it.
				helper.close();
				return listm_Hospital;
			}
		}
	}
	

}
