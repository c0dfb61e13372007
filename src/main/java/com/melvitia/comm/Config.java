/*
 * Holds app-wide constants: the package name, a request time-out and the value returned when it
 * runs out, tags that choose how adapter items show time, and image request codes.
 */
package com.melvitia.comm;

public class Config {	
	public static final String PACKAGE="com.melvitia.wbaobei";
	public static final int TIME_OUT=15000;//超时时间
	public static final String OVER_TIME="-1";//返回超时值
	
	/**这几个TAG是用于判断在信息界面的数适配器中内容显示的时间的*/
	public static final String TAG = "A";
	public static final String TAG1 = "A1";
	public static final String TAG2 = "A2";
	public static final String TAG3 = "A3";
	public static final String TAG4 = "A4";
	public static final String TAG5 = "A5";
	public static final String TAG6 = "A6";
	
	/**
	 * Gallery, camera and crop use 2, 3 and 4, which differ so one result handler can tell them
	 * apart.
	 */
	public static final int ACCESSF=2;//调用系统相册标识
	public static final int RESULTF=3;//调用系统相机的标识
	public static final int RESULTS=4;//裁剪图片结果标识
}
