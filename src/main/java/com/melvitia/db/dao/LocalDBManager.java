/*
 * Keeps one writable SQLite handle from LocalDBHelper and runs inserts, updates, deletes and
 * queries on UserLogTable, UsePicTable and HealthAssessTable. Each method takes the shared static
 * lock and runs its statement between beginTransaction and endTransaction. Writes call
 * setTransactionSuccessful, so they commit; reads never call it, so their empty transactions roll
 * back. ZT is only ever set to 1 by updates, and reads look for rows still at ZT=0 or LC=0.
 * Exceptions are printed and swallowed, so callers get defaults such as null, an empty list, -1 or
 * true. closeDB releases the handle, and no method reopens it.
 */
package com.melvitia.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvitia.db.model.UserLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库manager，主要是对数据库进行增删改查
 */
public class LocalDBManager {
	/**
	 * Static, so every manager instance in the process serializes on it. Boxing 1 yields the
	 * cached Integer, which any other code that synchronizes on Integer.valueOf(1) would share.
	 */
	private static final Integer lock = 1;
	private LocalDBHelper helper;
	/**
	 * Opened once in the constructor and used by every method until closeDB.
	 */
	private SQLiteDatabase db;

	public LocalDBManager(Context context) {
		helper = new LocalDBHelper(context);
	
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化manager类的操作放置在Activity的onCreate里
		db = helper.getWritableDatabase();
	}
	
	
	/**
	 * The log row and all its picture rows commit together. If any insert throws, for example on a
	 * duplicate ID, endTransaction rolls back everything and false comes back.
	 */
	public boolean addUserLog(UserLog uerlog,List<String> tpList,int setZT) {
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				// The insert is positional, so the eleven values must follow UserLogTable's column
				// order. The read methods below rely on the same order when they read indices 0 to
				// 10.
				db.execSQL("INSERT INTO UserLogTable VALUES(?, ?, ?, ?,?,?,?,?,?,?,?)", new Object[]{
						uerlog.getID(),uerlog.getBLID(),uerlog.getYHID(),uerlog.getBBID(), 
						uerlog.getSJ(),uerlog.getYY(),uerlog.getKS(),uerlog.getYS(),uerlog.getJL(),uerlog.getZT(),uerlog.getLC()});
				// IndexPIC starts at 1 and follows list order, so ["a","b"] stores a=1 and b=2.
				// FindOutPicArrybyID sorts on IndexPIC to return them in that order. Every picture
				// gets the same ZT, setZT.
				int i = 1;
				for (String tp :tpList) {
					db.execSQL("INSERT INTO UsePicTable VALUES(?,?,?,?);", new Object[] {uerlog.getID(),tp,setZT,i });
					i++;
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} finally {
				// This runs after the return value is chosen, so the commit or rollback happens
				// here on both paths.
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	/**
	 * Sets BLID on the row with this ID. An unmatched ID changes nothing, and errors are only
	 * printed.
	 */
	public void updatablid(String ID,int BLID){
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				db.execSQL("UPDATE UserLogTable SET BLID= ? WHERE ID=?", new Object[] { BLID,ID });
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	/**
	 * Returns true when no LC=0 row carries this BLID and false when one does. A failed query also
	 * returns true.
	 */
	public boolean isblidOK(int BLID){
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				Cursor c = db.rawQuery("SELECT BLID FROM UserLogTable where  BLID= ? and LC=0", new String[]{""+BLID});
				// A first moveToNext that returns false means the result is empty.
				if (!c.moveToNext()) {
					c.close();
					return true;
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				return true;
			} finally {
				db.endTransaction(); // 处理完成
			}
			return false;
		}
	}
	
	public void updatALLZTK(String ID){
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				db.execSQL("update UserLogTable set ZT = 1 where ID = ?;", new Object[]{ID});
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	/**
	 * Sets LC=1 on every row with this BLID. This removes those rows from isblidOK and both
	 * FindOut…NotFinish queries, which filter on LC=0.
	 */
	public void updateLC(int BLID){
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				db.execSQL("update UserLogTable set LC = 1 WHERE BLID = ?;", new Object[]{BLID});
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	
	/**
	 * Matches on the picture name alone, so equal names under different log IDs are all marked.
	 */
	public void updatPICOK(String TPM){
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				db.execSQL("UPDATE UsePicTable SET ZT= 1 WHERE TPM=?", new Object[] {TPM});
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	
	/**
	 * Returns true when no picture of this ID is still at ZT=0. That includes an ID with no
	 * pictures and a failed query.
	 */
	public boolean cheackPICALLOK(String ID){
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				Cursor c = db.rawQuery("SELECT * FROM UsePicTable where  ID= ? and ZT=0", new String[]{ID});
				if (!c.moveToNext()) {
					c.close();
					return true;
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				return true;
			} finally {
				db.endTransaction(); // 处理完成
			}
			return false;
		}
	}
	
	
	/**
	 * Returns the first LC=0 row for yhid, or null. There is no ORDER BY, so which row counts as
	 * first is left to SQLite. The loop breaks after one row.
	 */
	public UserLog FindOutFristUserLogNotFinish(int yhid)  {
		synchronized (lock) {
			UserLog data = null;
			db.beginTransaction(); // 手动设置开始事务
			try {
				String querystring=String.format("SELECT * FROM UserLogTable where  LC=0 and YHID=%d",yhid);
				Cursor c = db.rawQuery(querystring, null);
				while (c.moveToNext()) {
				    data=new UserLog();
					data.setID(c.getString(0));
					data.setBLID(c.getInt(1));
					data.setYHID(c.getInt(2));
					data.setBBID(c.getInt(3));
					data.setSJ(c.getString(4));
					data.setYY(c.getString(5));
					data.setKS(c.getString(6));
					data.setYS(c.getString(7));
					data.setJL(c.getString(8));
					data.setZT(c.getInt(9));
					data.setLC(c.getInt(10));
					break;
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
			return data;
		}
	}
	
	/**
	 * Same as FindOutFristUserLogNotFinish with an extra BBID filter. Both ints are formatted with
	 * %d rather than bound.
	 */
	public UserLog FindOutFristUserLogNotFinishOnBBID(int yhid,int bbid)  {
		synchronized (lock) {
			UserLog data = null;
			db.beginTransaction(); // 手动设置开始事务
			try {
				String querystring=String.format("SELECT * FROM UserLogTable where  LC=0 and YHID=%d and BBID=%d",yhid,bbid);
				Cursor c = db.rawQuery(querystring, null);
				while (c.moveToNext()) {
				    data=new UserLog();
					data.setID(c.getString(0));
					data.setBLID(c.getInt(1));
					data.setYHID(c.getInt(2));
					data.setBBID(c.getInt(3));
					data.setSJ(c.getString(4));
					data.setYY(c.getString(5));
					data.setKS(c.getString(6));
					data.setYS(c.getString(7));
					data.setJL(c.getString(8));
					data.setZT(c.getInt(9));
					data.setLC(c.getInt(10));
					break;
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
			return data;
		}
	}
	

	
	/**
	 * Returns picture names in IndexPIC order. The list is empty when none exist or the query
	 * fails.
	 */
	public List<String> FindOutPicArrybyID(String ID) {
		synchronized (lock) {
			List<String> data=new ArrayList<>();
			db.beginTransaction(); // 手动设置开始事务
			try {
				Cursor c = db.rawQuery("SELECT TPM FROM UsePicTable where ID=? ORDER BY IndexPIC", new String[]{ID});
				while (c.moveToNext()) {
				    data.add(c.getString(0));
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
			return data;
		}
	}
	
	/**
	 * Returns only pictures still at ZT=0, with no ordering.
	 */
	public List<String> FindOutPicArrybyIDnotfinish(String ID) {
		synchronized (lock) {
			List<String> data=new ArrayList<>();
			db.beginTransaction(); // 手动设置开始事务
			try {
				Cursor c = db.rawQuery("SELECT TPM FROM UsePicTable where ID=? and ZT=0", new String[]{ID});
				while (c.moveToNext()) {
				    data.add(c.getString(0));
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
			return data;
		}
	}
	
	/**
	 * Begins and commits an empty transaction and touches no table.
	 */
	public void addPic(){
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	

	
	/**
	 * Writes only ZT and LC from the object, matched by its ID, and leaves every other column as
	 * stored.
	 */
	public void updateUserLogZTandLC(UserLog uerlog){
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				 ContentValues cv = new ContentValues();
				 cv.put("ZT",uerlog.getZT());
				 cv.put("LC",uerlog.getLC());
				 db.update("UserLogTable", cv, "ID = ?", new String[]{""+uerlog.getID()});
				 db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	

	/**
	 * The integers are formatted into the SQL and pgbbh is bound. Values go positionally, so index
	 * lands in column 4, which findHealthAssessTableItem reads back.
	 */
	public void addHealthAssessTableItem(int yhid,int BBID,String pgbbh,int mxxh,int index) {
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				String querystring=String.format("INSERT INTO HealthAssessTable VALUES(%d,%d,?,%d,%d)",yhid,BBID,mxxh,index);
				db.execSQL(querystring, new Object[]{String.valueOf(pgbbh)});
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	
	//不存在返回-1
	public int findHealthAssessTableItem(int yhid,int BBID,String pgbbh,int mxxh) {
		// Every matching row overwrites index, so with several matches the last row returned wins.
		// It stays -1 when none match or the query throws.
		synchronized (lock) {
			int index=-1;
			db.beginTransaction(); // 手动设置开始事务
			try {
				String querystring=String.format("SELECT * FROM HealthAssessTable where YHID=%d and BBID=%d and pgbbh=? and mxxh=%d",yhid,BBID,mxxh);
				Cursor c = db.rawQuery(querystring, new String[]{String.valueOf(pgbbh)});
				while (c.moveToNext()) {
					index=c.getInt(4);	
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
			return index;
		}
	}
	
	public int findHealthAssessTableItems(int yhid,int BBID,String pgbbh) {
		synchronized (lock) {
			int index=-1;
			db.beginTransaction(); // 手动设置开始事务
			try {
				// count(*) always yields one row, so the result is 0 or more. -1 comes back only
				// when the query throws.
				String querystring=String.format("SELECT count(*) FROM HealthAssessTable where YHID=%d and BBID=%d and pgbbh=? ",yhid,BBID);
				Cursor c = db.rawQuery(querystring, new String[]{String.valueOf(pgbbh)});
				while (c.moveToNext()) {
					index=c.getInt(0);	
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
			return index;
		}
	}
	
	/**
	 * Updates zero rows without error when the key is absent. addHealthAssessTableItem is the only
	 * method here that creates a row.
	 */
	public void updateHealthAssessTableItem(int yhid,int BBID,String pgbbh,int mxxh,int index) {
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				String querystring=String.format("UPDATE HealthAssessTable SET Indexnum= %d WHERE yhid=%d and BBID=%d and pgbbh=? and mxxh=%d",index,yhid,BBID,mxxh);
				db.execSQL(querystring, new Object[]{String.valueOf(pgbbh)});
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	/**
	 * Removes the rows for one mxxh. Other mxxh values under the same yhid, BBID and pgbbh remain.
	 */
	public void delHealthAssessTableItem(int yhid,int BBID,String pgbbh,int mxxh) {
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				String querystring=String.format("DELETE FROM HealthAssessTable WHERE yhid=%d and BBID=%d and pgbbh=? and mxxh=%d",yhid,BBID,mxxh);
				db.execSQL(querystring, new Object[]{String.valueOf(pgbbh)});
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	
	/**
	 * Removes every row for yhid, BBID and pgbbh. After it, findHealthAssessTableItems returns 0.
	 */
	public void delHealthAssessTableOneItem(int yhid,int BBID,String pgbbh) {
		synchronized (lock) {
			db.beginTransaction(); // 手动设置开始事务
			try {
				String querystring=String.format("DELETE FROM HealthAssessTable WHERE yhid=%d and BBID=%d and pgbbh=?",yhid,BBID);
				db.execSQL(querystring, new Object[]{String.valueOf(pgbbh)});
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}

	/**
	 * After this, each method's beginTransaction sits outside its try block, so the failure on the
	 * closed handle reaches the caller instead of being printed.
	 */
	public void closeDB() {
		// 释放数据库资源
		db.close();
	}
}
