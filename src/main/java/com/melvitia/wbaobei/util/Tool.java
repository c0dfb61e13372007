/*
 * Static helpers shared by the app: MD5 hex hashing, version data read from a JSON reply and from
 * the package manager, and a blank-string check. It also keeps push bookkeeping in the push_info
 * preferences file (a message counter and channel ids) and returns the push SDK's registration id.
 */
package com.melvitia.wbaobei.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvitia.wbaobei.service.MainService;

import java.security.MessageDigest;

import cn.jpush.android.api.JPushInterface;

/** 常用工具 */
public class Tool {

	private static final String PUSH = "push_info";

	/**
	 * Returns the lowercase hex of the MD5 of the UTF-8 bytes, 32 characters long. %02x keeps
	 * leading zeros, so byte 0x0a becomes 0a. A null argument or any exception yields the empty
	 * string.
	 */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 版本信息：[0]最新版本号 [1]最新版本名 [2]下载地址 [3]最低可用版本号；无数据时为空数组 */
	public static String[] getVerInfo(String json) {
		// A missing key makes get return null and the chained call throw, so any absent field
		// gives the empty array. Callers must check the length before indexing.
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			return new String[] { o.get("bbh").getAsString(), o.get("bbmc").getAsString(),
					o.get("xzdz").getAsString(), o.get("zdbbh").getAsString() };
		} catch (Exception e) {
			return new String[0];
		}
	}

	/**
	 * Returns -1 when the package info cannot be read.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void toastShow(Context context, String text) {
		ToastUtil.showToast(context, text);
	}

	public static boolean isNullString(String s) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return s == null || s.trim().length() == 0;
	}

	/** 推送消息计数，用作通知id */
	public static int getCount(Context context) {
		// Defaults to 0 until saveCount has run.
		return context.getSharedPreferences(PUSH, Context.MODE_PRIVATE).getInt("count", 0);
	}

	public static void saveCount(Context context, int count) {
		// commit writes synchronously, so a getCount right afterwards sees the new value.
		context.getSharedPreferences(PUSH, Context.MODE_PRIVATE).edit().putInt("count", count).commit();
	}

	public static String getChannelId(Context context) {
		return context.getSharedPreferences(PUSH, Context.MODE_PRIVATE).getString("channel_id", "");
	}

	public static void saveCahnnelId(Context context, String channelId, String userId, String appId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PUSH, Context.MODE_PRIVATE).edit();
		// All three values are written together in one commit; only channel_id has a getter here.
		editor.putString("channel_id", channelId).putString("user_id", userId).putString("app_id", appId).commit();
	}

	public static String getRegId(Context context) {
		return JPushInterface.getRegistrationID(context);
	}

	public static void startMyService(Context context) {
		context.startService(new Intent(context, MainService.class));
	}
}
