/*
 * Base class for plain activities. It gives each subclass the shared Connection and saves the
 * global user info to preferences whenever the activity stops. It reloads that info when the
 * activity is recreated from saved state, and offers a blocking re-login routine for expired
 * tokens. Reads and writes use the "INFO_STORE" file and "USER_INFO_BEAN" key in multi-process
 * mode, the same store the fragment base classes use. memoryCleanedExit becomes true only when a
 * restored bundle carries a true "exit" flag.
 */
package com.melvitia.wbaobei.baseUI;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.LoginReBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.LogInUserActivity;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.List;

public class BaseActivity extends Activity {

	private boolean memoryCleanedExit;
	public Connection m_Connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Connection = Connection.getConnection();
		// A non-null bundle means the system recreated this activity, so the global user info
		// reset in AppApplication.onCreate is replaced by the copy saved in preferences.
		if(savedInstanceState!=null){
			Constants.m_user_infor = getUserInfoBean();
			if(savedInstanceState.getBoolean("exit")){
				memoryCleanedExit = true;
			}
		}
	}

	// Logs in again with the stored credentials; on failure sends the user to the login screen.
	public void tokenisInvalid() {
		LoginReBean m_LoginReBean = new LoginReBean();
		m_LoginReBean.setPhoneNumber(Constants.m_user_infor.m_save_user_name);
		m_LoginReBean
				.setmm(Constants.m_user_infor.m_save_user_passwd);
		m_LoginReBean.setLx(2);

		// postDataSerial returns the response synchronously, so this method must run on a worker
		// thread; the toasts are posted back with runOnUiThread.
		String result = m_Connection.postDataSerial(new RequestBean(
				m_LoginReBean.toJsonString(), getClass().getName(), Constants.MARK_LOGIN),
				"users/login");

		try {

			BaseRspBean ss = BaseRspBean.fromJson(result,
					BaseRspBean.class);
			// Only the first character of the code is checked. "1" or "10" count as success, while
			// "01" goes to default. An empty or null code throws, and the catch below then opens
			// the login screen.
			switch (ss.getcode().charAt(0)) {
			case '1':
				Constants.m_user_infor.m_userifor = BaseRspBean
						.fromJson(result, LoginRspBean.class);
				MainService.bucket = AppUtil.ossService
						.getOssBucket(Constants.m_user_infor.m_userifor.accessKeys.bucketName);
				MainService.bucket
						.setBucketHostId(Constants.m_user_infor.m_userifor.accessKeys.endpoint
								.replace("http://", ""));
				saveUserInfoBean(Constants.m_user_infor);

				// The failed request is not repeated here; the user is asked to try again.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(BaseActivity.this,
								"请重试");
					}
				});

				break;
			default:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(BaseActivity.this,
								"登录时间过长，请重新登录");
					}
				});

				Intent intent = new Intent(BaseActivity.this,
						LogInUserActivity.class);
				startActivity(intent);
				break;
			}

		} catch (Exception e) {
			Intent intent = new Intent(BaseActivity.this,
					LogInUserActivity.class);
			startActivity(intent);
		}
	}

	public boolean isMemoryCleanedExit() {
		return memoryCleanedExit;
	}

	public void dofinish(String cause) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Looks at no more than the first 30 services ActivityManager reports and matches the
	 * component class name exactly; returns false when none match.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public UserInfoBean getUserInfoBean(){
		SharedPreferences shared = this.getSharedPreferences("INFO_STORE");
		String userInfoString = shared.getString("USER_INFO_BEAN", "");
		UserInfoBean uib =UserInfoBean.fromJson(userInfoString);
		return uib;
	}

	@Override
	protected void onStop() {
		// Saving on every stop keeps the stored copy in step with the in-memory user info whenever
		// the activity leaves the screen.
		saveUserInfoBean(Constants.m_user_infor);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * One-argument helper so every read and write of the store goes through multi-process mode.
	 */
	public SharedPreferences getSharedPreferences(String file){
		return this.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
	}

	public void saveUserInfoBean(UserInfoBean uib){
		SharedPreferences shared = this.getSharedPreferences("INFO_STORE");
		// commit writes synchronously on the calling thread.
		shared.edit().putString("USER_INFO_BEAN", uib.toJson()).commit();
	}

}
