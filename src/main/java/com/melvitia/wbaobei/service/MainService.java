/*
 * Runs as a started Android service that signs in with the saved phone number and password, keeps
 * the session token and OSS keys refreshed, and uploads locally queued baby medical records with
 * their pictures. The threads share the static Constants.m_user_infor, the static bucket and
 * AppUtil.ossService. Login and refresh requests go out through Connection.postData, and their
 * replies come back through netResultSuccess and netResultFailedNotShow, which rebuild the bucket
 * and save the user info to shared preferences. The upload thread polls the local database and
 * takes each record through step1 (record), step2 (pictures to OSS) and step3 (status notice), but
 * only while islogin is true. A broadcast or onDestroy ends the loops through enservice, which
 * clears isMainServiceRun and interrupts the sleeping threads.
 */
package com.melvitia.wbaobei.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.AddBabyMedicalRecordReqBean;
import com.melvitia.comm.bean.AddBabyMedicalRecordRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.LoginReBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RefreshTokenReqBean;
import com.melvitia.comm.bean.RefreshTokenRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.UpdataPicStatusRspBean;
import com.melvitia.comm.bean.UpdatePicStatusReqBean;
import com.melvitia.db.dao.LocalDBManager;
import com.melvitia.db.model.UserLog;
import com.melvitia.event.NetSeverListener;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.oss.FederationToken;
import com.melvitia.wbaobei.receiver.PushDealUtil;
import com.melvitia.wbaobei.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class MainService extends Service implements NetSeverListener {

	private static String TAG = "HomService";
	/**
	 * Loop condition for the upload and refresh threads; it is set in onCreate and cleared only by
	 * enservice, and onDestroy checks it so the release runs once.
	 */
	boolean isMainServiceRun = false;
	Connection m_Connection;

	/**
	 * Returns the bucket built from the last login, re-login or refresh reply; it is null until
	 * the first of these succeeds.
	 */
	public static OSSBucket getOSSBucket() {
		return bucket;
	}

	LoginRunable m_LoginRunable;
	Thread m_LoginThread;

	RefreshTokenRunable m_RefreshTokenThreadRunable;
	Thread m_RefreshTokenThread;

	UploadRunable m_UploadThreadRunable;
	Thread m_UploadThread;
	/**
	 * The upload loop keeps polling only while this stays false.
	 */
	public static boolean isUPloadOK = false;

	DownLoadHeadPicRunable m_DownLoadHeadPicRunable;
	Thread m_DownLoadHeadPic;
	public static OSSBucket bucket;

	@Override
	public void onCreate() {
		super.onCreate();
		/********************************** 接收信号 注册广播 **********************************/
		this.connectReceiver = new ConnectReceiver();

		IntentFilter filter = new IntentFilter();
		// The actions are bare strings, so senders must use exactly these values, which
		// ConnectReceiver compares with equals.
		filter.addAction("ACTION_END_SERVICED");
		filter.addAction("ACTION_LOGIN_OK");
		filter.addAction("ACTION_REGISTERED_OK");

		registerReceiver(this.connectReceiver, filter);
		/**************************************************************************************/

		m_LocalDBManager = new LocalDBManager(this);

		isMainServiceRun = true;
		m_LoginRunable = new LoginRunable();
		m_RefreshTokenThreadRunable = new RefreshTokenRunable();
		m_UploadThreadRunable = new UploadRunable();
		m_DownLoadHeadPicRunable = new DownLoadHeadPicRunable();
		m_Connection = Connection.getConnection();
		m_Connection.setNetSeverListener(this);

		// Restores the saved user info but forces islogin false, so login() sends a request and
		// the upload loop waits until the server answers.
		Constants.m_user_infor = getUserInfoBean();
		Constants.m_user_infor.islogin = false;
		// 读取应用配置
		initConfig();
		// 初始化OSS上传下载控件
		AppUtil.ossService = OSSServiceProvider.getService();
		// 配置应用上下文
		AppUtil.ossService.setApplicationContext(getApplicationContext());
		// AppUtil.endPoint is filled by initConfig just above, so the configuration read must come
		// first.
		AppUtil.ossService.setGlobalDefaultHostId(AppUtil.endPoint);
		AppUtil.ossService
				.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
		OSSLog.enableLog();
		// The getter reads accessKeys from the shared user info on each call, so keys that a token
		// refresh replaces in place are used by later OSS requests without registering the getter
		// again.
		AppUtil.ossService
				.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
					@Override
					public OSSFederationToken getFederationToken() {

						FederationToken token = new FederationToken(
								Constants.m_user_infor.m_userifor.accessKeys
										.getaccessKeyId(),
								Constants.m_user_infor.m_userifor.accessKeys
										.getaccessKeySecret(),
								Constants.m_user_infor.m_userifor.accessKeys
										.getsecurityToken(),
								Constants.m_user_infor.m_userifor.accessKeys.expireSeconds);

						return new OSSFederationToken(token.getAccessKeyId(),
								token.getAccessKeySecret(),
								token.getSecurityToken(), token.getExpiration());
					}
				});

		// mkdir creates only the last level of the path.
		File mFile = new File(DEFAULT_FILE_SAVE_PATH);
		if (!mFile.exists()) {
			mFile.mkdir();
		}

		// Both threads start here; the upload thread idles in 10-second sleeps until the login
		// reply sets islogin.
		loginMethod();
		upload();
	}

	/**
	 * Logs in again synchronously on the calling upload thread, using the saved credentials, after
	 * a call returned "01". A code whose first character is '1' counts as success: the reply
	 * replaces m_userifor, the bucket is rebuilt and the user info is saved, while islogin is left
	 * as it was. Exactly "01" clears islogin, so the upload loop idles until login() succeeds
	 * again. Any other code, such as "00", changes nothing, and an unparseable reply ends in the
	 * logged catch.
	 */
	public void tokenisInvalid() {

		LoginReBean m_LoginReBean = new LoginReBean();

		m_LoginReBean.setPhoneNumber(Constants.m_user_infor.m_save_user_name);

		m_LoginReBean.setmm(Constants.m_user_infor.m_save_user_passwd);

		m_LoginReBean.setLx(2);

		String result = m_Connection.postDataSerial(new RequestBean(
				m_LoginReBean.toJsonString(), this.getClass().getName(),
				Constants.MARK_LOGIN), "users/login");
		// 判断返回码 是否需要重新登陆
		try {
			BaseRspBean ss = BaseRspBean.fromJson(result, BaseRspBean.class);
			if (ss.getcode().charAt(0) == '1') {
				Constants.m_user_infor.m_userifor = BaseRspBean.fromJson(
						result, LoginRspBean.class);

				bucket = AppUtil.ossService
						.getOssBucket(Constants.m_user_infor.m_userifor.accessKeys.bucketName);
				bucket.setBucketHostId(Constants.m_user_infor.m_userifor.accessKeys.endpoint
						.replace("http://", ""));
				// 保存登陆信息
				this.saveUserInfoBean(Constants.m_user_infor);

			} else if (ss.getcode().equals("01")) {
				// 登陆失败
				Constants.m_user_infor.islogin = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "re-login failed", e);
		}
	}

	/**
	 * Worker for the upload thread; the record id and status values stored locally for each
	 * UserLog let run() resume a record at the stage it had reached.
	 */
	class UploadRunable implements Runnable {

		/**
		 * Posts the record, its picture name list and the current token to "bbbls/save" and waits
		 * for the reply. The returned record id is copied into m_UserLog before the code is
		 * checked, and step2 builds its object keys from that id. Only a code starting with '1'
		 * stores the id locally and returns true. "01" triggers a synchronous re-login, and any
		 * exception returns false, so run() retries on a later pass.
		 */
		public boolean step1(UserLog m_UserLog) {
			String result;
			boolean getresult = false;
			try {

				List<String> tp = m_LocalDBManager
						.FindOutPicArrybyID(m_UserLog.getID());

				AddBabyMedicalRecordReqBean m_AddReqBean = new AddBabyMedicalRecordReqBean();
				m_AddReqBean.setyhid(Constants.m_user_infor.m_userifor
						.getyhid());
				m_AddReqBean.setbbid(m_UserLog.getBBID());
				m_AddReqBean.setsj(m_UserLog.getSJ());
				m_AddReqBean.setyy(m_UserLog.getYY());
				m_AddReqBean.setks(m_UserLog.getKS());
				m_AddReqBean.setys(m_UserLog.getYS());
				m_AddReqBean.setjl(m_UserLog.getJL());
				m_AddReqBean.settp(tp);
				m_AddReqBean.settoken(Constants.m_user_infor.m_userifor
						.gettoken());

				result = m_Connection
						.postDataSerial(
								new RequestBean(m_AddReqBean.toJsonString(),
										this.getClass().getName(),
										Constants.MARK_BBBLS_SAVE), "bbbls/save");

				// 判断返回码 是否还有图片没上传
				AddBabyMedicalRecordRspBean ss = BaseRspBean.fromJson(result,
						AddBabyMedicalRecordRspBean.class);
				m_UserLog.setBLID(ss.geblid());
				char resultcode = ss.getcode().charAt(0);
				switch (resultcode) {
				case '0':

					break;
				case '1':
					// 改变 userlog.bLID后面要上传图片需要用到
					m_LocalDBManager.updatablid(m_UserLog.getID(),
							m_UserLog.getBLID());
					getresult = true;
					// 直接传图片
					break;
				}
				if (ss.getcode().equals("01")) {
					tokenisInvalid();
				}

			} catch (Exception e) {

				Log.d("", "" + e.getMessage());
				e.printStackTrace();
			}
			return getresult;
		}

		/**
		 * Uploads each picture of the record not yet marked done to the key yhid/bbid/blid/name,
		 * reading it from PIC_PATH plus the name; for example user 7, baby 3, record 12 and
		 * "a.jpg" give the key "7/3/12/a.jpg". Each picture is marked done right after its upload,
		 * so a failure partway returns false and the next pass sends only the rest. With nothing
		 * left, it just updates the record through updatALLZTK and returns true.
		 */
		public boolean step2(UserLog m_UserLog) {

			final String currentPath = Constants.m_user_infor.m_userifor
					.getyhid()
					+ "/"
					+ m_UserLog.getBBID()
					+ "/"
					+ m_UserLog.getBLID();
			try {
				List<String> tp = m_LocalDBManager
						.FindOutPicArrybyIDnotfinish(m_UserLog.getID());
				if (tp.size() == 0) {
					m_LocalDBManager.updatALLZTK(m_UserLog.getID());

				} else {
					for (String temp : tp) {
						OSSFile bigFile = null;
						bigFile = AppUtil.ossService.getOssFile(bucket,
								currentPath + "/" + temp);
						bigFile.setUploadFilePath(UserInfoBean.PIC_PATH
								+ temp, "file");
						bigFile.enableUploadCheckMd5sum();
						// An exception here skips updatPICOK for this picture and goes straight to
						// the catch.
						bigFile.upload();
						m_LocalDBManager.updatPICOK(temp);

					}
					m_LocalDBManager.updatALLZTK(m_UserLog.getID());
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		/**
		 * Tells "oss/tpzt" that the record's pictures are in place, sending the record id, user id
		 * and token. A code starting with '1' updates the local status for that record id, and
		 * "01" logs in again. Failures, exceptions included, are silent and leave the local status
		 * unchanged.
		 */
		public void step3(UserLog m_UserLog) {
			String result;
			try {

				// 通知服务器 数据库更新完毕
				UpdatePicStatusReqBean UpdatePicStatusReq = new UpdatePicStatusReqBean();

				UpdatePicStatusReq.setblid(m_UserLog.getBLID());// "重要"
				UpdatePicStatusReq.setbbid(1);// 不重要
				UpdatePicStatusReq.setyhid(m_UserLog.getYHID());
				UpdatePicStatusReq
						.settoken(Constants.m_user_infor.m_userifor.gettoken());

				result = m_Connection.postDataSerial(new RequestBean(
						UpdatePicStatusReq.toJsonString(), this.getClass()
								.getName(), Constants.MARK_UPDATE_PICTURE_STATUS),
						"oss/tpzt");
				UpdataPicStatusRspBean ss = BaseRspBean.fromJson(result,
						UpdataPicStatusRspBean.class);

				char resultcode = ss.getcode().charAt(0);
				switch (resultcode) {
				case '0':

					break;
				case '1':
					// 更改状态
					m_LocalDBManager.updateLC(UpdatePicStatusReq.getblid());
					break;
				}
				if (ss.getcode().equals("01")) {
					tokenisInvalid();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {

			// Ends when isUPloadOK becomes true or enservice clears isMainServiceRun. An interrupt
			// from enservice or the login broadcast cuts the running sleep short, and the caught
			// exception lets the loop re-check its state at once.
			while (!isUPloadOK && isMainServiceRun) {

				if (Constants.m_user_infor.islogin) {
					try {
						Thread.sleep(100);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// 查询时间最早的 没完成的userlog
					UserLog m_UserLog = m_LocalDBManager
							.FindOutFristUserLogNotFinish(Constants.m_user_infor.m_userifor
									.getyhid());

					// No pending record: wait one second and poll again; the continue sits in
					// finally, so it applies even when the sleep is interrupted.
					if (m_UserLog == null) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							continue;
						}

					}

					// Picks the stage from the stored state: a record id below 1 runs all three
					// steps, an id with ZT 0 resumes at the pictures, and anything else only
					// repeats the server notice. Each step runs only if the one before returned
					// true.
					if (m_UserLog.getBLID() < 1) {
						// 还没上传 step1
						if (step1(m_UserLog)) {

							// 上传图片
							if (step2(m_UserLog)) {

								// 通知服务器
								step3(m_UserLog);

							}
						}
					} else if (m_UserLog.getZT() == 0) {
						// 图片没传完
						if (step2(m_UserLog)) {

							// 通知服务器
							step3(m_UserLog);

						}

					} else {
						// 图片没通知服务器

						step3(m_UserLog);

					}

				} else {
					// Not logged in yet: poll every 10 seconds, or sooner when a login interrupts
					// the sleep.
					try {
						Thread.sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		}
	}

	/**
	 * Runs login() once and ends; loginMethod starts it from onCreate.
	 */
	class LoginRunable implements Runnable {
		@Override
		public void run() {
			login();

		}
	}

	/**
	 * Copies the ServerAddress, BucketName and EndPoint meta-data entries of the app's manifest
	 * into the AppUtil statics that the OSS setup in onCreate reads.
	 */
	private void initConfig() {
		ApplicationInfo appInfo;
		try {
			appInfo = getApplicationContext().getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			AppUtil.serverAddress = appInfo.metaData.getString("ServerAddress");
			AppUtil.bucketName = appInfo.metaData.getString("BucketName");
			AppUtil.endPoint = appInfo.metaData.getString("EndPoint");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a thread on the single shared UploadRunable only if none exists or the last one has
	 * ended, so repeated calls never run two upload loops.
	 */
	private void upload() {

		try {
			if (null == m_UploadThread || !m_UploadThread.isAlive()) {

				m_UploadThread = new Thread(m_UploadThreadRunable);
				m_UploadThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new download thread on every call without checking for one still running; login,
	 * refresh and the login broadcasts all call it.
	 */
	private void DownLoadHeadPic() {
		m_DownLoadHeadPic = new Thread(m_DownLoadHeadPicRunable);
		m_DownLoadHeadPic.start();
	}

	/**
	 * Uses the same single-thread guard as upload, for the one-shot login thread.
	 */
	private void loginMethod() {
		try {
			if (null == m_LoginThread || !m_LoginThread.isAlive()) {

				Log.d("MainService", "m_connetctThread" + "1");
				m_LoginThread = new Thread(m_LoginRunable);

				m_LoginThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the login request only when user info exists, islogin is false, and both the saved
	 * name and password are non-empty; otherwise it does nothing. postData returns no reply here,
	 * and a successful login is handled by the MARK_LOGIN case of netResultSuccess.
	 */
	private void login() {
		// 判断是否登陆成功

		// 没登陆成功
		if (Constants.m_user_infor != null && !Constants.m_user_infor.islogin
				&& !Constants.m_user_infor.m_save_user_name.isEmpty()
				&& !Constants.m_user_infor.m_save_user_passwd.isEmpty()) {
			// 有保存的密码 有保存的用户名 登陆请求
			LoginReBean m_LoginReBean = new LoginReBean();

			m_LoginReBean
					.setPhoneNumber(Constants.m_user_infor.m_save_user_name);

			m_LoginReBean
					.setmm(Constants.m_user_infor.m_save_user_passwd);
			m_LoginReBean.setLx(2);
			m_Connection.postData(
					new RequestBean(m_LoginReBean.toJsonString(), this
							.getClass().getName(), Constants.MARK_LOGIN),
					"users/login");
		}
	}

	/**
	 * Runs a round every 30 minutes (1800000 ms = 30 × 60 × 1000) while the service runs. Logged
	 * in with a saved password and a token, it posts a refresh; logged in but missing either, it
	 * skips the round; not logged in, it calls login() again. An interrupt ends the sleep early,
	 * which netResultSuccess and ConnectReceiver use to force a refresh right after a login.
	 */
	class RefreshTokenRunable implements Runnable {

		@Override
		public void run() {

			while (isMainServiceRun) {
				try {
					Thread.sleep(1800000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (Constants.m_user_infor.islogin) {
					if (Constants.m_user_infor.m_save_user_passwd.isEmpty()
							|| Constants.m_user_infor.m_userifor.gettoken()
									.isEmpty()) {

					} else {
						// 有保存的密码 有令牌 刷新令牌请求
						RefreshTokenReqBean m_RefreshTokenReqBean = new RefreshTokenReqBean();
						m_RefreshTokenReqBean
								.setmm(Constants.m_user_infor.m_save_user_passwd);
						m_RefreshTokenReqBean
								.setsjh(Constants.m_user_infor.m_save_user_name);
						m_RefreshTokenReqBean
								.setyhid(Constants.m_user_infor.m_userifor
										.getyhid());
						m_RefreshTokenReqBean
								.settoken(Constants.m_user_infor.m_userifor
										.gettoken());
						m_Connection.postData(
								new RequestBean(m_RefreshTokenReqBean
										.toJsonString(), this.getClass()
										.getName(), Constants.MARK_REFRESH_TOKEN),
								"users/refresh");
					}

				} else {

					login();
				}

			}
		}
	}

	/**
	 * Uses the same single-thread guard as loginMethod, for the refresh loop.
	 */
	private void RefreshToken() {
		try {
			if (null == m_RefreshTokenThread
					|| !m_RefreshTokenThread.isAlive()) {

				Log.d("MainService", "m_connetctThread" + "1");
				m_RefreshTokenThread = new Thread(m_RefreshTokenThreadRunable);

				m_RefreshTokenThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, so the service cannot be bound and runs only by being started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "HomeService Destroy");
		// Stopped from outside instead of by the end-service broadcast: release as that does.
		if (isMainServiceRun) {
			// After a broadcast has run enservice the flag is already false, so this skips a
			// second unregisterReceiver, which would throw IllegalArgumentException.
			enservice();
		}

	}

	/***************************** broadcastreceiver ***********************************************/
	private ConnectReceiver connectReceiver;
	/**
	 * Directory under the external storage root, created by onCreate if missing.
	 */
	private final String DEFAULT_FILE_SAVE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/weibaobei/";

	final String fileName;
	LocalDBManager m_LocalDBManager;

	{
		fileName = "";
	}

	/**
	 * Clearing the flag ends the upload and refresh loops once their interrupted sleeps return;
	 * the login and head-picture threads are not interrupted and finish on their own. This must
	 * run at most once, because a second unregisterReceiver throws.
	 */
	private void enservice() {
		isMainServiceRun = false;
		if (m_UploadThread != null) {
			m_UploadThread.interrupt();
		}

		if (m_RefreshTokenThread != null) {
			m_RefreshTokenThread.interrupt();
		}

		unregisterReceiver(this.connectReceiver);
		this.stopSelf();
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread after onCreate has
	 * returned, and m_UploadThread is already set when a login broadcast arrives.
	 */
	class ConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("ACTION_END_SERVICED")) {
				Log.d(TAG, "ACTION_END_SERVICED");
				enservice();
			} else if (action.equals("ACTION_LOGIN_OK")
					|| action.equals("ACTION_REGISTERED_OK")) {
				// A login or registration done elsewhere starts the head-picture downloads and
				// push registration with the saved user info, then starts or wakes the refresh
				// thread and wakes the upload thread, so both act on the new session at once.
				DownLoadHeadPic();

				UserInfoBean userBean = getUserInfoBean();

				PushDealUtil util = new PushDealUtil();
				util.registerPushService(context,
						userBean);

				if (m_RefreshTokenThread != null) {
					m_RefreshTokenThread.interrupt();
				} else {
					RefreshToken();
				}

				m_UploadThread.interrupt();
			}

		}
	};

	/**
	 * Opens the preferences file in MODE_MULTI_PROCESS, so changes written by other processes of
	 * the app are read back.
	 */
	public SharedPreferences getSharedPreferences(String name) {
		return getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Reads the user info JSON that saveUserInfoBean writes, from the same INFO_STORE file and
	 * USER_INFO_BEAN key.
	 */
	public UserInfoBean getUserInfoBean() {
		SharedPreferences shared = this.getSharedPreferences("INFO_STORE");
		String userInfoString = shared.getString("USER_INFO_BEAN", "");
		return UserInfoBean.fromJson(userInfoString);
	}

	public void saveUserInfoBean(UserInfoBean uib) {
		SharedPreferences shared = this.getSharedPreferences("INFO_STORE");
		// commit() writes synchronously, so the saved user info is stored before login handling
		// continues.
		shared.edit().putString("USER_INFO_BEAN", uib.toJson()).commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY is passed as the flags argument, and the return value is whatever the base
		// Service implementation returns.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * For each baby in the login reply, downloads the head picture from the key yhid/bbid/txtpm
	 * into PIC_BABY_HEAD_PATH, unless a local file of that name already opens. Downloads run in
	 * the background, and each success broadcasts the SERVICETOACTIVITYDATA_RECEIVER action.
	 */
	class DownLoadHeadPicRunable implements Runnable {

		@Override
		public void run() {
			for (LoginRspBean.BabyDetails temp : Constants.m_user_infor.m_userifor.bbList) {

				FileInputStream fis = null;
				File destDir = new File(UserInfoBean.PIC_BABY_HEAD_PATH);
				if (!destDir.exists()) {
					destDir.mkdir();
				}
				// Skips names such as "../x.png" whose canonical path leaves the head-picture
				// folder, before any file is opened or written.
				if (!isInsideFolder(destDir, new File(
						UserInfoBean.PIC_BABY_HEAD_PATH + temp.txtpm))) {
					Log.e(TAG, "invalid head picture name: " + temp.txtpm);
					continue;
				}
				try {

					// 本地已有头像则不再下载
					fis = new FileInputStream(UserInfoBean.PIC_BABY_HEAD_PATH + temp.txtpm);
				} catch (FileNotFoundException e) {

					String currentPath = Constants.m_user_infor.m_userifor
							.getyhid() + "/" + temp.bbid;
					OSSFile bigFile = AppUtil.ossService
							.getOssFile(bucket, currentPath + "/" + temp.txtpm);
					// Only a missing local file reaches this download; its callbacks run later,
					// after the loop has moved on.
					bigFile.ResumableDownloadToInBackground(
							UserInfoBean.PIC_BABY_HEAD_PATH + temp.txtpm,
							new GetFileCallback() {

								@Override
								public void onSuccess(String objectKey,
										String filePath) {
									Log.d(TAG, "[onSuccess] - " + objectKey
											+ " storage path: " + filePath);
									Intent intent = new Intent();
									intent.setAction("com.melvitia.wbaobei.receiver.SERVICETOACTIVITYDATA_RECEIVER");

									MainService.this.sendBroadcast(intent);
								}

								@Override
								public void onProgress(String objectKey,
										int byteCount, int totalSize) {
									Log.d(TAG, "[onProgress] - current download: "
											+ objectKey + " bytes:" + byteCount
											+ " in total:" + totalSize);
								}

								@Override
								public void onFailure(String objectKey,
										OSSException ossException) {
									Log.e(TAG, "[onFailure] - download " + objectKey
											+ " failed!" + "\n"
											+ ossException.toString());
									ossException.printStackTrace();
								}
							});
				} finally {
					// fis is null when the file was missing, and the resulting
					// NullPointerException is swallowed with any other error.
					try {
						fis.close();
					} catch (Exception ignore) {
					}
				}

			}
		}

	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * keeps a base "/a/head" from accepting "/a/headx/p.png", and an IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Handles the replies to postData by their request mark and ignores any other mark. On login
	 * it marks the session logged in, replaces m_userifor, rebuilds the bucket, saves the user
	 * info, then starts the refresh thread or wakes it, which then sends a refresh at once.
	 */
	@Override
	public void netResultSuccess(String result, int code) {

		switch (code) {
		case Constants.MARK_LOGIN: {
			Constants.m_user_infor.islogin = true;
			Constants.m_user_infor.m_userifor = BaseRspBean.fromJson(result,
					LoginRspBean.class);
			bucket = AppUtil.ossService
					.getOssBucket(Constants.m_user_infor.m_userifor.accessKeys.bucketName);
			bucket.setBucketHostId(Constants.m_user_infor.m_userifor.accessKeys.endpoint
					.replace("http://", ""));
			// 保存登陆信息
			this.saveUserInfoBean(Constants.m_user_infor);

			if (m_RefreshTokenThread != null) {
				m_RefreshTokenThread.interrupt();
			} else {
				RefreshToken();
			}

			DownLoadHeadPic();

			PushDealUtil util = new PushDealUtil();
			util.registerPushService(this, Constants.m_user_infor);

		}
			break;
		// Overwrites the token and key fields in place on the existing accessKeys object, which
		// the STS getter from onCreate reads, then rebuilds the bucket because its name or
		// endpoint may have changed.
		case Constants.MARK_REFRESH_TOKEN: {
			RefreshTokenRspBean m_RefreshTokenRspBean = BaseRspBean.fromJson(
					result, RefreshTokenRspBean.class);

			Constants.m_user_infor.m_userifor.settoken(m_RefreshTokenRspBean
					.gettoken());

			Constants.m_user_infor.m_userifor.accessKeys.accessKeyId = m_RefreshTokenRspBean.accessKeys.accessKeyId;
			Constants.m_user_infor.m_userifor.accessKeys.accessKeySecret = m_RefreshTokenRspBean.accessKeys.accessKeySecret;
			Constants.m_user_infor.m_userifor.accessKeys.securityToken = m_RefreshTokenRspBean.accessKeys.securityToken;
			Constants.m_user_infor.m_userifor.accessKeys.endpoint = m_RefreshTokenRspBean.accessKeys.endpoint;
			Constants.m_user_infor.m_userifor.accessKeys.bucketName = m_RefreshTokenRspBean.accessKeys.bucketName;
			Constants.m_user_infor.m_userifor.accessKeys.expireSeconds = m_RefreshTokenRspBean.accessKeys.expireSeconds;

			bucket = AppUtil.ossService
					.getOssBucket(Constants.m_user_infor.m_userifor.accessKeys.bucketName);
			bucket.setBucketHostId(Constants.m_user_infor.m_userifor.accessKeys.endpoint
					.replace("http://", ""));
			// 保存登陆信息
			this.saveUserInfoBean(Constants.m_user_infor);
			DownLoadHeadPic();

		}
			break;

		}

	}

	/**
	 * A failed refresh or OSS-token request falls back to login(), which sends a request only
	 * while islogin is false.
	 */
	@Override
	public void netResultFailedNotShow(String result, int code) {
		switch (code) {
		case Constants.MARK_REFRESH_TOKEN:
			// 刷新令牌失败
			login();
			break;
		case Constants.MARK_OSS_GETTOKEN:
			login();
			break;
		}

	}
}
