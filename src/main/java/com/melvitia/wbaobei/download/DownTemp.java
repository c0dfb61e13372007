/*
 * Process-wide holder that lets DownService and the download screen reach each other's Handler:
 * the service sets its handler in onStart and clears it in onDestroy, and reads the activity
 * handler before each progress message.
 */
package com.melvitia.wbaobei.download;

import android.os.Handler;

/**
 * 下载服务与界面之间的Handler临时持有者
 */
public class DownTemp {
	private static DownTemp downTemp;
	private Handler serviceHandler;
	private Handler activityHandler;

	/**
	 * 单例
	 */
	private DownTemp() {
	}

	/**
	 * Created on first call and shared by every later caller.
	 */
	public static DownTemp getDownTemp() {
		if(downTemp == null) {
			downTemp = new DownTemp();
		}
		return downTemp;
	}

	public Handler getServiceHandler() {
		return serviceHandler;
	}

	public void setServiceHandler(Handler serviceHandler) {
		this.serviceHandler = serviceHandler;
	}

	public Handler getActivityHandler() {
		return activityHandler;
	}

	public void setActivityHandler(Handler activityHandler) {
		this.activityHandler = activityHandler;
	}


}
