// Stand-in for the JPush client: init() registers this install once, giving it a random
// registration id kept in the app's prefs ("jpush_stub"); getRegistrationID() returns it ("" before).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	private static final String PREFS = "jpush_stub";
	private static boolean debugMode;

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString("registration_id", "").length() == 0) {
			sp.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).commit();
		}
		if (debugMode) {
			Log.d("JPush", "registration id " + getRegistrationID(context));
		}
	}

	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
	}
}
