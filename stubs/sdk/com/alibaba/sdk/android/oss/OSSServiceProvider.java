// Stand-in for the old Alibaba OSS Android SDK: hands out the one OSSService of the app.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static final OSSService service = new OSSService();

	public static OSSService getService() {
		return service;
	}
}
