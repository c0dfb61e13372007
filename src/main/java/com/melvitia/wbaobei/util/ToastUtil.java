/*
 * Shows short toasts from any thread by posting the work to the main looper. The resource-id
 * overload resolves the text and reuses the string version.
 */
package com.melvitia.wbaobei.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** 提示，可在任何线程调用 */
public class ToastUtil {

	public static void showToast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * getString runs on the caller's thread; only the toast itself is posted.
	 */
	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
