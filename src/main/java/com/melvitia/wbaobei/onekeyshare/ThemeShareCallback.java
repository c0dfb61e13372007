/*
 * The single method takes one map keyed by Platform, whose values map field names to objects.
 */
package com.melvitia.wbaobei.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/** 按平台执行快捷分享，参数为各平台对应的分享字段
*/
public interface ThemeShareCallback {
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareData);
}
