/*
 * Login screen. It checks that phone number and password are filled in, posts a login request
 * through NetCommonActivity's PostData, and on success stores the parsed user in
 * Constants.m_user_infor, configures MainService's storage bucket, sets the guide flag and
 * broadcasts ACTION_LOGIN_OK. Other buttons open the registration or password retrieval screens,
 * or go back. The input strings are captured in onClick and read again in netResultSuccess, so the
 * success handler uses the values from the latest login tap. The loading dialog shown before
 * posting is dismissed in each of the three result callbacks.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.LoginReBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.dialog.ExitDialog;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.ToastUtil;
import com.melvitia.wbaobei.util.Tool;

/**
 * 用户登录界面
 * 
 */
public class LogInUserActivity extends NetCommonActivity implements View.OnClickListener{
	private EditText username_edit;
	private EditText password_edit;
	private Button btn_login;
	private Button btn_regist_now;
	private Button btn_find_password;

	private LoadingDialog dialog;

	private String[] strsVersion;
	private ExitDialog exitDialog;
	
	
	/**
	 * Filled on each login tap and reused when the response arrives; both stay null until the
	 * first tap.
	 */
	String password_edit_str = null;
	String username_edit_str = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		username_edit = (EditText)findViewById(R.id.username_edit);
		password_edit = (EditText)findViewById(R.id.password_edit);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_regist_now = (Button)findViewById(R.id.btn_regist_now);
		btn_find_password = (Button)findViewById(R.id.btn_find_password);
		
		RelativeLayout relativeLayoutTop = (RelativeLayout)findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) (relativeLayoutTop.findViewById(R.id.txtViewcenter));
		ImageButton imgBtnBack = (ImageButton) (relativeLayoutTop.findViewById(R.id.imgBtnBack));
		
		dialog = new LoadingDialog(this);
		
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);

		imgBtnBack.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_regist_now.setOnClickListener(this);
		btn_find_password.setOnClickListener(this);
		
		txtViewcenter.setText(getResources().getString(R.string.login));
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		Intent intentsystem_setting = null;
		LoginReBean m_LoginReBean = null;
		switch (viewid) {
		case R.id.btn_login:
			username_edit_str = username_edit.getText().toString();
			password_edit_str = password_edit.getText().toString();
			
			// Either empty field stops the switch before any request is built; the text is not
			// trimmed, so a field of spaces passes.
			if (username_edit_str.isEmpty()){
				ToastUtil.showToast(this, R.string.username_cannot_empty);
				break;
			}
			if (password_edit_str.isEmpty()){
				ToastUtil.showToast(this, R.string.password_cannot_empty);
				break;
			}
			
			m_LoginReBean = new LoginReBean();
			m_LoginReBean.setPhoneNumber(username_edit_str);
			// Only the MD5 hash of the password is sent, and the same hash is what gets saved
			// after success.
			m_LoginReBean.setmm(Tool.md5(password_edit_str));
			m_LoginReBean.setLx(2);
			// The request address is set on the base class just before the post.
			this.setMethod("https://app.vendor.example/api/users/login");
			dialog.show();
             
			// The request carries the JSON body, this class's name and MARK_LOGIN;
			// netResultSuccess matches on that mark to recognise the login reply.
			PostData(new RequestBean(m_LoginReBean.toJsonString(), this.getClass().getName(), Constants.MARK_LOGIN), false);
			break;
		case R.id.btn_regist_now:
			intentsystem_setting = new Intent(this, RegisteredUserActivity.class);
			startActivityForResult(intentsystem_setting, 0);
			break;
		case R.id.btn_find_password:
			Intent intentRetrievePassword = new Intent(this, RetrievePasswordActivity.class);
			startActivityForResult(intentRetrievePassword, 0);
			break;
		case R.id.imgBtnBack:			
			onBackPressed();
			break;
		default:
			break;
		}
	}



	@Override
	public void netResultSuccess(String result, int code) {
		Log.d("","netResultSuccess");
		// Only the login mark triggers saving the user; any other code falls through to the base
		// handler alone.
		if(code == Constants.MARK_LOGIN) {
			Constants.m_user_infor.m_save_user_name = username_edit_str;
			Constants.m_user_infor.m_save_user_passwd = Tool.md5(password_edit_str);
			Constants.m_user_infor.islogin = true;
			// accessKeys from this parsed response supply the bucket name and endpoint used next.
			Constants.m_user_infor.m_userifor = BaseRspBean.fromJson(result, LoginRspBean.class);
			//初始化OSS 服务
			MainService.bucket = AppUtil.ossService.getOssBucket(Constants.m_user_infor.m_userifor.accessKeys.bucketName);
			MainService.bucket.setBucketHostId(Constants.m_user_infor.m_userifor.accessKeys.endpoint.replace("http://", ""));
  		    saveUserInfoBean(Constants.m_user_infor);  		    
			SharedPreferences shared = getSharedPreferences("IS_FUNCTION_OF_GUIDING");
			// commit writes the flag synchronously, so it is stored before the screen closes.
			shared.edit().putBoolean("IS_FUNCTION_OF_GUIDING", true).commit();
			//通知主界也登录完成
			this.finish();
			sendBroadcast(new Intent("ACTION_LOGIN_OK"));
		}		
		// The base handler runs for every code, after this screen's own handling.
		super.netResultSuccess(result, code);
		// The isShowing check skips the dismiss when the dialog is not on screen.
		if(dialog.isShowing())
			dialog.dismiss();
		
	}
	
	@Override  
	public void netResultFailedShow(String result, int code) {
		super.netResultFailedShow(result, code);
		if(dialog.isShowing())
			dialog.dismiss();
	    Log.d("","netResultSuccess");
	}
   
	@Override  
	public void netResultFailedNotShow(String result, int code) {
		// Here the dialog is dismissed before the base handler runs, the reverse of the order in
		// netResultFailedShow.
		if(dialog.isShowing())
			dialog.dismiss();
		super.netResultFailedNotShow(result, code);
	    
	}
	
}
