// Stand-in for ShareSDK (cn.sharesdk.framework): no app key or platform config to load here;
// hands out Platform objects that report a share as done to their listener.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
