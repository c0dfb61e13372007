package com.melvitia.wbaobei.util;

/** 图片缓存的键 */
public class MD5String {

	public static String getMD5(String text) {
		return Tool.md5(text == null ? "" : text);
	}
}
