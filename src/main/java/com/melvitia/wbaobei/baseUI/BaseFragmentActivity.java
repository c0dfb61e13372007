/*
 * Base class for fragment-hosting activities that start network requests and handle their results.
 * getData and PostData build a NetTask for the most recently set method string, register this
 * activity as its listener and execute it, optionally showing a progress dialog first. Each
 * callback dismisses the dialog. The failure callback that shows errors also reads the response
 * code and, for "01", starts a background re-login. setMethod must be called before a request,
 * because the task is built from the current method.
 */
package com.melvitia.wbaobei.baseUI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.LoginReBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.ParentingKnowLedgeQueryListRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.event.NetListener;
import com.melvitia.net.Connection;
import com.melvitia.net.NetTask;
import com.melvitia.wbaobei.LogInUserActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.custom.ProDialog;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.ToastUtil;

public class BaseFragmentActivity extends FragmentActivity implements NetListener {

	private boolean memoryCleanedExit;
	public Connection m_Connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Connection = Connection.getConnection();
		// True only when the bundle was written by onSaveInstanceState below, that is, when the
		// system recreated this activity.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("exit")) {
				memoryCleanedExit = true;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every saved state is marked, so any recreated instance reports memoryCleanedExit as true
		// to its fragments.
		outState.putBoolean("exit", true);
		super.onSaveInstanceState(outState);
	}

	public boolean isMemoryCleanedExit() {
		return memoryCleanedExit;
	}

	public void dofinish(String cause) {
		finish();
	}

	/**
	 * Holds only the latest task; each getData or PostData call replaces the reference.
	 */
	private NetTask netTask;
	private ProDialog proDialog;
	private String method;

	@Override
	public void netResultFailedNotShow(String result, int code) {

		proDismiss();
	}

	@Override
	public void netResultSuccess(String result, int code) {

		proDismiss();
	}

	@Override
	public void netResultFailedShow(String result, int code) {
		// "NO_NETWORK" is handled before any parsing and shows the no-network string resource.
		if ("NO_NETWORK".equals(result)) {
			ToastUtil.showToast(BaseFragmentActivity.this, R.string.no_network);
		} else {
			BaseRspBean ss;
			try {
				// The response is parsed only to read its code. If parsing fails, a generic toast
				// is shown and the method returns after dismissing the dialog.
				ss = BaseRspBean.fromJson(result,
						ParentingKnowLedgeQueryListRspBean.class);
			} catch (Exception e) {
				ToastUtil.showToast(BaseFragmentActivity.this, "网络异常");
				e.printStackTrace();
				proDismiss();
				return ;
			}
			// "01" means the token has expired
			if (ss.getcode().equals("01")) {
				// The re-login runs on a new thread because tokenisInvalid waits for the server.
				new Thread(new Runnable() {
					public void run() {
						
						tokenisInvalid();
					}
				}).start();
			}
		}
		// Reached for every result except a parse failure, which already dismissed the dialog
		// before returning.
		proDismiss();
	}
	
	// Logs in again with the stored credentials; on failure sends the user to the login screen.
	public void tokenisInvalid() {
		LoginReBean m_LoginReBean = new LoginReBean();
		m_LoginReBean.setPhoneNumber(Constants.m_user_infor.m_save_user_name);
		m_LoginReBean
		.setmm(Constants.m_user_infor.m_save_user_passwd);
		m_LoginReBean.setLx(2);
		
		// Synchronous call; callers such as netResultFailedShow run this method on a worker
		// thread.
		String result = m_Connection.postDataSerial(new RequestBean(
				m_LoginReBean.toJsonString(), getClass().getName(), Constants.MARK_LOGIN),
				"users/login");
		
		try {
			
			BaseRspBean ss = BaseRspBean.fromJson(result,
					BaseRspBean.class);
			// As in the other base classes, "1" and "10" both count as success, "01" does not, and
			// an empty code throws into the catch.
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
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(BaseFragmentActivity.this,
								"请重试");
					}
				});
				
				break;
			default:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(BaseFragmentActivity.this,
								"登录时间过长，请重新登录");
					}
				});
				
				Intent intent = new Intent(BaseFragmentActivity.this,
						LogInUserActivity.class);
				startActivity(intent);
				break;
			}
			
		} catch (Exception e) {
			Intent intent = new Intent(BaseFragmentActivity.this,
					LogInUserActivity.class);
			startActivity(intent);
		}
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so every callback can call it
	 * unconditionally.
	 */
	public void proDismiss() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	public void proShow() {
		// The dialog is created once and then reused by every later request.
		if (proDialog == null) {
			proDialog = new ProDialog(BaseFragmentActivity.this);
		}
		proDialog.show();
	}

	public void getData(RequestBean requestBean) {
		// Differs from PostData only in the false flag passed to NetTask.
		netTask = new NetTask(method, false);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}

	/**
	 * Same as the one-argument form, but can show the progress dialog first; the listener
	 * callbacks dismiss it.
	 */
	public void getData(RequestBean requestBean, boolean isShowPro) {
		if (isShowPro) {
			proShow();
		}
		netTask = new NetTask(method, false);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}

	public void PostData(RequestBean requestBean) {
		// Same task setup as getData, but with true as the NetTask flag.
		netTask = new NetTask(method, true);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}

	public void PostData(RequestBean requestBean, boolean isShowPro) {
		if (isShowPro) {
			proShow();
		}
		netTask = new NetTask(method, true);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}

	public void doFinish(String str) {
		finish();
	}

	public void saveUserInfoBean(UserInfoBean uib) {
		SharedPreferences shared = this.getSharedPreferences("INFO_STORE");
		shared.edit().putString("USER_INFO_BEAN", uib.toJson()).commit();
	}

	public SharedPreferences getSharedPreferences(String file) {
		// One-argument helper so every read and write of the user store uses multi-process mode,
		// matching BaseActivity and BaseFragment.
		return this.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
	}

}
