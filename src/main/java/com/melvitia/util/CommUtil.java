package com.melvitia.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**  常用工具 */
public class CommUtil {

	private Context mContext;
	private static CommUtil mCommUtil; 
	
	public CommUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * Keeps the first Context it receives; contexts passed on later calls are ignored once the
	 * instance exists.
	 */
	public static synchronized CommUtil getInstance(Context context) {
		if (mCommUtil == null) {
			mCommUtil = new CommUtil(context);
		}
		return mCommUtil;
	}
	
	/** 获取共享Preference*/
	public SharedPreferences getSharePre(String spname, int mode) {
		return mContext.getSharedPreferences(spname, mode);
	}
	
	/** 检查APP是否在前台 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the device

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = mContext.getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as background.
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	
}
