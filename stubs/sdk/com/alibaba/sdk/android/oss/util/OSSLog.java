// Stand-in for the old Alibaba OSS SDK's OSSLog: switches the stand-in's debug log on.
package com.alibaba.sdk.android.oss.util;

import android.util.Log;

public class OSSLog {
	private static boolean enabled;

	public static void enableLog() {
		enabled = true;
	}

	public static void logD(String msg) {
		if (enabled) {
			Log.d("OSS", msg);
		}
	}
}
