/*
 * Declares one hook that receives a Platform with its ShareParams so an implementer can change
 * them.
 */
package com.melvitia.wbaobei.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 定制分享内容的回调方法
*/
public 	interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
