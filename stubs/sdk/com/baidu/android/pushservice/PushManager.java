// Stand-in for Baidu push: startWork() binds this install (appid, channel_id and user_id made up
// once and kept in prefs "baidu_push_stub") and answers as Baidu does, with a
// com.baidu.android.pushservice.action.RECEIVE broadcast (method_bind) to the app's own receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class PushManager {
	private static final String PREFS = "baidu_push_stub";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("channel_id")) {
			Random r = new Random();
			sp.edit().putString("appid", String.valueOf(1000000 + r.nextInt(9000000)))
					.putString("channel_id", String.valueOf(r.nextLong() >>> 1))
					.putString("user_id", String.valueOf(r.nextLong() >>> 1)).commit();
		}
		JSONObject content = new JSONObject();
		try {
			content.put("request_id", String.valueOf(System.currentTimeMillis()));
			content.put("response_params", new JSONObject().put("appid", sp.getString("appid", ""))
					.put("channel_id", sp.getString("channel_id", "")).put("user_id", sp.getString("user_id", "")));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.toString().getBytes());
		context.sendBroadcast(intent);
	}
}
