/*
 * Shared static fields that hold null until some code assigns them.
 */
package com.melvitia.wbaobei.util;

import com.alibaba.sdk.android.oss.OSSService;

/** 全局：OSS服务与清单中的服务器、Bucket、EndPoint */
public class AppUtil {

	public static OSSService ossService;
	public static String serverAddress;
	public static String bucketName;
	public static String endPoint;
}
