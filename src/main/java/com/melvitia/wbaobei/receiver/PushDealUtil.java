/*
 * Starts Baidu push and JPush, then reports this device's push ids to the server under the user's
 * id and token. registerPushService stores the context and user, starts both services, then starts
 * one background thread per service that sleeps five seconds and calls the matching send method.
 * Each send method posts a YhzlReqBean to "users/yhzl" only when the user has a non-zero id, a
 * token and a non-empty id from Tool, then interrupts its waiting thread. The send methods read
 * the fields set by registerPushService, so before it runs they post nothing.
 */
package com.melvitia.wbaobei.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushManager;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.YhzlReqBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.util.Tool;
import com.melvitia.wbaobei.util.Utils;

public class PushDealUtil {
	/**
	 * Set by registerPushService; the send methods take the user's id and token from it.
	 */
	UserInfoBean userBean;
	/**
	 * Read by both runnables, which skip sending while it is null.
	 */
	Context context;
	/**
	 * Each service keeps one runnable that is reused by every thread started for it.
	 */
	BaiduyunPushRunnable m_BaiduyunPushRunnable;
	Thread m_BaiduyunPushThread;
	JPushRunnable m_JPushRunnable;
	Thread m_JPushThread;

	public PushDealUtil() {

	}

	public void registerPushService(Context mcontext, UserInfoBean mUserBean) {
		context = mcontext;
		userBean = mUserBean;
		m_BaiduyunPushRunnable = new BaiduyunPushRunnable();
		m_JPushRunnable = new JPushRunnable();

		// Push: 直接使用api key,
		PushManager.startWork(context.getApplicationContext(),
				0,
				Utils.getMetaValue(context, "api_key"));

		JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(context); // 初始化 JPush

		// The threads start after both services, and each sends only after its five-second sleep.
		startBaiduyunPushThread();
		startJPushThread();

	}
	
	/**
	 * Posts nothing when any check fails, for example a user id of 0 or an empty channel id, and
	 * in that case leaves the waiting thread running.
	 */
	public void sendBaiduyunPushMsg(Context mContext){
		String channelId = Tool.getChannelId(mContext.getApplicationContext());
		if (userBean != null && userBean.m_userifor != null && userBean.m_userifor.getyhid()!=0
				&& userBean.m_userifor.gettoken() != null && channelId != null && !channelId.equals("")) {
			YhzlReqBean m_YhzlReqBean = new YhzlReqBean();
			m_YhzlReqBean.yhid = userBean.m_userifor.getyhid();
			m_YhzlReqBean.channelid = channelId;
			m_YhzlReqBean.token = userBean.m_userifor.gettoken();
			// The request carries this class name and MARK_YHZL_EDIT, and postDataSerial sends it
			// to users/yhzl.
			Connection connection = Connection.getConnection();
			RequestBean bean = new RequestBean(m_YhzlReqBean.toJsonString(),
					getClass().getName(), Constants.MARK_YHZL_EDIT);
			connection.postDataSerial(bean, "users/yhzl");
			// If that thread is still sleeping, the interrupt ends the sleep and its run returns
			// without sending.
			if(m_BaiduyunPushThread!=null){
				m_BaiduyunPushThread.interrupt();
			}
		}
	}
	
	/**
	 * Same checks and request as the Baidu path, but the JPush registration id goes in regid
	 * instead of channelid.
	 */
	public void sendJPushMsg(Context mContext){
		String registrationID = Tool.getRegId(mContext.getApplicationContext());
		if (userBean != null && userBean.m_userifor != null && userBean.m_userifor.getyhid()!=0
				&& userBean.m_userifor.gettoken() != null && registrationID != null && !registrationID.equals("")) {
			YhzlReqBean m_YhzlReqBean = new YhzlReqBean();
			m_YhzlReqBean.yhid = userBean.m_userifor.getyhid();
			m_YhzlReqBean.regid = registrationID;
			m_YhzlReqBean.token = userBean.m_userifor.gettoken();
			Connection connection = Connection.getConnection();
			RequestBean bean = new RequestBean(m_YhzlReqBean.toJsonString(),
					getClass().getName(), Constants.MARK_YHZL_EDIT);
			connection.postDataSerial(bean, "users/yhzl");
			// Ends the pending delay so this thread's runnable does not post a second time.
			if(m_JPushThread!=null){
				m_JPushThread.interrupt();
			}
		}
	}

	/**
	 * Starts a thread only when none exists or the last one has finished, so calling
	 * registerPushService again does not run two delayed sends at once.
	 */
	private void startBaiduyunPushThread() {
		try {
			if (m_BaiduyunPushThread == null || !m_BaiduyunPushThread.isAlive()) {
				m_BaiduyunPushThread = new Thread(m_BaiduyunPushRunnable);
				m_BaiduyunPushThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startJPushThread() {
		try {
			if (m_JPushThread == null || !m_JPushThread.isAlive()) {
				m_JPushThread = new Thread(m_JPushRunnable);
				m_JPushThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on its own thread, so sendBaiduyunPushMsg and its post also run off the calling thread.
	 */
	class BaiduyunPushRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Waits five seconds before sending; an interrupt ends the wait early and
				// skips the send.
				Thread.sleep(5000L);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Uses the outer field, which registerPushService sets before the thread starts.
			if (context!=null) {
				sendBaiduyunPushMsg(context);
			}

		}

	}

	/**
	 * Same five-second delay, exit on interrupt and null check, but for JPush.
	 */
	class JPushRunnable implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(5000L);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (context!=null) {
				sendJPushMsg(context);
			}
		}

	}
}
