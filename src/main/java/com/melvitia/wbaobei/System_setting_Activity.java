/*
 * Builds the settings screen from one layout: password change, personal data, about, version check
 * and logout rows, plus a header back button, all handled by the one onClick switch. Password and
 * personal-data rows check the shared login flag in Constants.m_user_infor and send logged-out
 * users to the login screen instead. The version check spans two threads: the runnable posts a
 * request off the UI thread and wraps the reply in a Message, and the handler then compares the
 * server version code with the installed one from getVerCode. A higher server code opens
 * HasNewApp; anything else shows a toast.
 */
package com.melvitia.wbaobei;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.VersionBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.BaseActivity;
import com.melvitia.wbaobei.custom.ProDialog;
import com.melvitia.wbaobei.dialog.ExitDialog;
import com.melvitia.wbaobei.dialog.HasNewApp;
import com.melvitia.wbaobei.util.Tool;

/**
 * Class:系统设置界面；
 */
public class System_setting_Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Held for the life of the screen; the version-check handler dismisses it when a reply
	 * arrives.
	 */
	private ExitDialog exitDialog;
	private ProDialog proDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		String[] system_setting_item_arry = getResources().getStringArray(R.array.system_setting_item);
		RelativeLayout  relativeLayoutTop = (RelativeLayout)findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		// The heading is the fifth entry of the system_setting_item array, so that array needs at
		// least five entries.
		txtViewcenter.setText(system_setting_item_arry[4]);
		RelativeLayout change_password =(RelativeLayout)findViewById(R.id.change_password);
		// Each row includes the same child ids, so title and icon are looked up inside the row; a
		// lookup on the whole activity would return the first row's views every time.
		TextView change_password_text = (TextView)change_password.findViewById(R.id.textViewForTitle);
		ImageView change_password_image =(ImageView)change_password.findViewById(R.id.imageViewForIcon);
		change_password_image.setImageResource(R.drawable.system_setting1);
		change_password_text.setText(getResources().getString(R.string.change_password));
		change_password.setOnClickListener(this);
		RelativeLayout personal_data =(RelativeLayout)findViewById(R.id.personal_data);
		TextView personal_data_text = (TextView)personal_data.findViewById(R.id.textViewForTitle);
		ImageView personal_data_image =(ImageView)personal_data.findViewById(R.id.imageViewForIcon);
		personal_data_image.setImageResource(R.drawable.system_setting4);
		personal_data_text.setText(getResources().getString(R.string.personal_data_text));
		personal_data.setOnClickListener(this);
		Button system_setting_exit = (Button)findViewById(R.id.system_setting_exit);
		system_setting_exit.setOnClickListener(this);	
		RelativeLayout about = (RelativeLayout)findViewById(R.id.about);
		about.setOnClickListener(this);
		TextView about_text= (TextView)about.findViewById(R.id.textViewForTitle);
		ImageView about_image = (ImageView)about.findViewById(R.id.imageViewForIcon);
		about_image.setImageResource(R.drawable.system_setting2);
		about_text.setText(getResources().getString(R.string.about));
		RelativeLayout check_version = (RelativeLayout)findViewById(R.id.check_version);
		check_version.setOnClickListener(this);
		TextView check_version_text= (TextView)check_version.findViewById(R.id.textViewForTitle);
		ImageView check_version_image = (ImageView)check_version.findViewById(R.id.imageViewForIcon);
		check_version_image.setImageResource(R.drawable.system_setting3);
		String vername = Tool.getVerName(this);
		// The label is built as prefix + version name + suffix, e.g. prefix, "1.2", suffix, with
		// the name taken from Tool.getVerName.
		check_version_text.setText(getResources().getString(R.string.check_version)+vername+getResources().getString(R.string.check_version_2));
		proDialog = new ProDialog(this);
	}
	
	 /**
	 * 
	* Function:获取本地的版本号
	 */
	private int getVerCode(Context context)
	{
		// Stays -1 when the package lookup fails, so any server code of 0 or more counts as newer
		// in the handler's comparison.
		int verCode = -1;
		try
		{
			// Reads versionCode for the fixed package name given here, not for
			// context.getPackageName().
			verCode = context.getPackageManager().getPackageInfo("com.melvitia.wbaobei", 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return verCode;
	}
	/**
	 * 
	* Function:点击事件
	 */
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch(viewid){
		case R.id.change_password:
			Intent intentsystem_setting;
			// Logged-out users go to the login screen and are not sent on to the password screen
			// afterwards.
			if(!Constants.m_user_infor.islogin)
			{
				 intentsystem_setting = new Intent(this, LogInUserActivity.class);
				startActivity(intentsystem_setting);
				break;
			}else
			{
			    intentsystem_setting = new Intent(this, ChangePassword_Activity.class);
			    // Started with request code 0, so a result comes back through onActivityResult.
			    startActivityForResult(intentsystem_setting, 0);
			}
			break;
		case R.id.personal_data:
			if(!Constants.m_user_infor.islogin)
			{
				intentsystem_setting = new Intent(this, LogInUserActivity.class);
				startActivity(intentsystem_setting);
				break;
			}else
			{
			  Intent intentp= new Intent(this, PersonalDetailsActivity.class);
			  startActivity(intentp);
			}
             break;
		case R.id.about:
			Intent intentl = new Intent(this,AboutActivity.class);
			startActivity(intentl);
			break;
		case R.id.check_version:
			// Network work must stay off the UI thread; each tap starts a new thread with no guard
			// against repeated taps.
			new Thread(runnable).start();
			break;
		case R.id.system_setting_exit:
			// Logout resets the shared user info in memory and then saves the cleared bean, so the
			// login flag stays false on the next launch.
			Constants.m_user_infor.clear();
			saveUserInfoBean(Constants.m_user_infor);
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("PASS_DATE_TO_MAIN", 3);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
			// including this one, are finished, and the extra value 3 is passed to it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.user_guide_help:
			Intent intentu = new Intent(this, UserGuideActivity.class);
			startActivity(intentu);
			break;
		
		}

	}
	//后台线程，用于获取版本信息
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			// The request body is the JSON of a VersionBean whose only field set here is
			// "android", sent to the "version/get" path.
			VersionBean vs = new  VersionBean();
			vs.setBh("android");
			
			String result = Connection.getConnection().postDataSerial(new RequestBean(vs.toJsonString(), getClass().getName(), Constants.MARK_GETVERSION), "version/get");
			// The reply string travels under the key "value"; handleMessage reads it back under
			// the same key.
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("value", result);
			msg.setData(b);
			handler.sendMessage(msg);
		}	
	};
	
	//用户接收子线程发送过来的数据，最近版本信息
	private  Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			proDialog.dismiss();
			String val = msg.getData().getString("value");
			Log.i("mylog", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa-->" + val);
			//把返回的版本信息解析为数组
			String[] strs = Tool.getVerInfo(val);
			int vercode;
			try
			{
				// Any failure here skips the update check and shows a toast. That includes a null
				// array, an empty array or a non-numeric first field.
				vercode = Integer.parseInt(strs[0]);
			}catch (Exception e)
			{
				Tool.toastShow(System_setting_Activity.this, "检查版本失败，请稍后重试");
				return false;
			}
			// Example: server code 12 with installed 12 gives the up-to-date toast; server 13
			// opens HasNewApp.
			if (vercode <= getVerCode(System_setting_Activity.this))
			{
				Tool.toastShow(System_setting_Activity.this, "您的卫宝贝是最新的");
				return true;
			}else if(strs!=null){
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(System_setting_Activity.this, HasNewApp.class);
				// The whole parsed array is passed under the extra key "A" for the new-version
				// screen.
				intent.putExtra("A", strs);
				startActivity(intent);
			}
			return false;
		}
	});
}
