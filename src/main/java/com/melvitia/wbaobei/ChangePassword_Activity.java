/*
 * Lets a logged-in user change their password. The save button checks the three fields, hashes the
 * old and new passwords with Tool.md5, and posts them with the user id and token through
 * NetCommonActivity's PostData. When the base class reports success for MARK_CHANGE_PASSWORD, the
 * hash of the new password is stored in the shared user info and saved. MainActivity is then
 * brought forward. If no user is logged in when the screen opens, the login screen is started on
 * top of it.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.ChangePasswordReqBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.util.ToastUtil;
import com.melvitia.wbaobei.util.Tool;

public class ChangePassword_Activity extends NetCommonActivity implements View.OnClickListener {
	private EditText password_edit_org;
	private EditText password_edit1;
	private EditText password_edit2;
	String password_edit_org_str;
	/**
	 * Kept in a field rather than a local because netResultSuccess hashes it again after the
	 * request returns. It holds whatever was typed at the last save click.
	 */
	String password_edit1_str;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		RelativeLayout relativeLayoutTop=(RelativeLayout)findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);	
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		txtViewcenter.setText(getResources().getString(R.string.change_password));
        password_edit1 = (EditText)findViewById(R.id.password_code_input1);
        password_edit2 = (EditText)findViewById(R.id.password_code_input2);
        password_edit_org = (EditText)findViewById(R.id.password_org);		
		btn_save = (Button)findViewById(R.id.sure);
	
		imgBtnBack.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// When no one is logged in, the login screen opens over this one. The save click checks
		// islogin again, so a user who never logs in only gets a toast there.
		if(!Constants.m_user_infor.islogin){
			Intent intentlogin=new Intent();
			intentlogin.setClass(this, LogInUserActivity.class);
			startActivityForResult(intentlogin, 0);
		    ToastUtil.showToast(this, R.string.please_log_in_frist);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sure:
					password_edit_org_str=password_edit_org.getText().toString();
					password_edit1_str=password_edit1.getText().toString();
					String password_edit2_str=password_edit2.getText().toString();
					// Checks run in this order, and the first failure shows its toast and stops:
					// old empty, new empty, confirmation empty, new shorter than 6 characters,
					// confirmation different. For example, old "abc" with new "12345" fails the
					// length check before the match check is reached.
					if(password_edit_org_str.isEmpty())
					{ 
						ToastUtil.showToast(this, R.string.org_password_not_null); 
						break;
					}
					if(password_edit1_str.isEmpty())
					{ 
						ToastUtil.showToast(this, R.string.new_password_not_null); 
						break;
					}
					if(password_edit2_str.isEmpty())
					{
						ToastUtil.showToast(this, R.string.make_sure_new_password_not_null);
						break;
					}
					if(password_edit1_str.length()<6)
					{
						ToastUtil.showToast(this, R.string.new_password_not_less_6);
						break;
					}
					if (!password_edit2_str.equals(password_edit1_str))
					{
						ToastUtil.showToast(this, R.string.two_password_not_equl);
						break;
					}
					if(Constants.m_user_infor.islogin){
						ChangePasswordReqBean m_changePassReBean=new ChangePasswordReqBean();
						m_changePassReBean.setyhid(Constants.m_user_infor.m_userifor.getyhid());
						m_changePassReBean.settoken(Constants.m_user_infor.m_userifor.gettoken());
						// Only MD5 hashes of the passwords go into the request.
						m_changePassReBean.setymm(Tool.md5(password_edit_org_str));
						m_changePassReBean.setxmm(Tool.md5(password_edit1_str));
						
						setMethod("https://app.babyhealth.example/app/users/xgmm");
						this.PostData(new RequestBean(m_changePassReBean.toJsonString(),this.getClass().getName(),Constants.MARK_CHANGE_PASSWORD),true);
					}
					else
						ToastUtil.showToast(this, R.string.please_log_in_frist);
		        break;
			case R.id.imgBtnBack:
					onBackPressed();
					break;
			default:break;
		}
	}
	@Override
	public void netResultSuccess(String result, int code)  {
		Log.d("", "netResultSuccess");
		if (code == Constants.MARK_CHANGE_PASSWORD) {
			// Stores the hash of the new password typed at the last save click, then persists the
			// whole user info bean.
			Constants.m_user_infor.m_save_user_passwd=Tool.md5(password_edit1_str);
			saveUserInfoBean(Constants.m_user_infor);
			ToastUtil.showToast(this, getResources().getString(R.string.change_password_ok));
			Intent intent=new Intent(ChangePassword_Activity.this, MainActivity.class);
			// If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes every
			// activity above it, this screen included.
			intent.putExtra("PASS_DATE_TO_MAIN", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
        }
		
		// Base handling runs after this class's own handling, for every code.
		super.netResultSuccess(result, code);
	}
	/**
	 * Both failure callbacks only defer to NetCommonActivity.
	 */
	@Override
	public void netResultFailedShow(String result, int code) {
		super.netResultFailedShow(result, code);
	}
	@Override
	public void netResultFailedNotShow(String result, int code) {
		super.netResultFailedNotShow(result, code);
	}
	

}
