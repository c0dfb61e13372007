/*
 * Base class for support fragments that mirrors BaseActivity's helpers. Once the host activity
 * exists, it copies the host's memory-cleaned flag and takes the shared Connection. It also offers
 * the same blocking re-login routine and user-info save. Preferences are read through the host
 * activity, so they share the "INFO_STORE" file with the activity base classes.
 */
package com.melvitia.wbaobei.baseUI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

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

public class BaseFragment extends Fragment{
	private boolean memoryCleanedExit;
	public Connection m_Connection ;

	public BaseFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host is cast without a check, so attaching this fragment to any activity other than
		// a BaseFragmentActivity throws ClassCastException here.
		BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getActivity();
		memoryCleanedExit = fragmentActivity.isMemoryCleanedExit();
		// m_Connection stays null until this runs, so tokenisInvalid must not be called before
		// onActivityCreated.
		m_Connection = Connection.getConnection();
	}

	public boolean isMemoryCleanedExit() {
		return memoryCleanedExit;
	}

	// Logs in again with the stored credentials; on failure sends the user to the login screen.
	public void tokenisInvalid() {
		LoginReBean m_LoginReBean = new LoginReBean();
		m_LoginReBean.setPhoneNumber(Constants.m_user_infor.m_save_user_name);
		m_LoginReBean
				.setmm(Constants.m_user_infor.m_save_user_passwd);
		m_LoginReBean.setLx(2);

		// The call blocks until the server answers, so it must be made from a worker thread.
		String result = m_Connection.postDataSerial(new RequestBean(
				m_LoginReBean.toJsonString(), getClass().getName(), Constants.MARK_LOGIN),
				"users/login");

		try {

			BaseRspBean ss = BaseRspBean.fromJson(result,
					BaseRspBean.class);
			// Success is judged by the first character only; an empty or null code throws and is
			// handled by the catch below.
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

				// The fragment must still be attached when this runs, since getActivity is needed
				// both to post the toast and inside run.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getActivity(),
								"请重试");
					}
				});
				break;
			default:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getActivity(),
								"登录时间过长，请重新登录");
					}
				});
				Intent intent = new Intent(getActivity(),
						LogInUserActivity.class);
				startActivity(intent);
				break;
			}

		} catch (Exception e) {
			Intent intent = new Intent(getActivity(),
					LogInUserActivity.class);
			startActivity(intent);
		}
	}

	public void saveUserInfoBean(UserInfoBean uib){
		SharedPreferences shared = getSharedPreferences("INFO_STORE");
		shared.edit().putString("USER_INFO_BEAN", uib.toJson()).commit();
	}
	public SharedPreferences getSharedPreferences(String file){
		// Goes through the host activity, so it fails if the fragment is detached.
		return getActivity().getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
	}
}
