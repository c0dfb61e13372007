/*
 * Hosts a three-page main screen in which a pager that cannot be swiped holds three fragments, and
 * three bottom buttons plus the header title follow the selected page. onCreate marks the main
 * page as opened, measures the display into the shared user info and passes a scale ratio to the
 * chart library. It then picks the start page from the "PASS_DATE_TO_MAIN" extra. Only when that
 * extra is absent does it prepare the exit dialog and run a background version check, whose reply
 * reaches the handler. User info is saved in onStop and reloaded in onCreate when state is
 * restored, and a receiver registered in onStart and unregistered in onStop refreshes the first
 * page.
 */
package com.melvitia.wbaobei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.VersionBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.Fragment.Fragment1;
import com.melvitia.wbaobei.Fragment.Fragment2;
import com.melvitia.wbaobei.Fragment.Fragment3;
import com.melvitia.wbaobei.baseUI.BaseFragmentActivity;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.ImgTextButton;
import com.melvitia.wbaobei.custom.NoScrollViewPager;
import com.melvitia.wbaobei.dialog.ExitDialog;
import com.melvitia.wbaobei.dialog.HasNewApp;
import com.melvitia.wbaobei.download.Down;
import com.melvitia.wbaobei.util.ToastUtil;
import com.melvitia.wbaobei.util.Tool;

import java.util.Date;

import org.xclcharts.common.XCL_Constants;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Time in milliseconds of the previous back press; a second press within 2000 ms of it leaves
	 * the screen.
	 */
	private long lastBackPressTime;
	/**
	 * Scale factor relative to a 320x480 baseline, set by jsPX; it stays 1 until then.
	 */
	private float RATIO = 1;
	/**
	 * Base text size 20 multiplied by RATIO and rounded.
	 */
	private int RATIO_TEXT_SIZE = 20;

	private FragmentManager mFragMgr;
	/**
	 * Index 0..2 matches the pager position and the bottom button; other methods cast entries by
	 * index to Fragment1, Fragment2 or Fragment3.
	 */
	private NetCommonFragment[] roomFragmentArray;
	private String[] home_page;
	private LinearLayout main_bottom;
	private NoScrollViewPager mViewPager;
	ImgTextButton main_view_button1, main_view_button2, main_view_button3;

	private TextView txtViewcenter;
	private Button buttonRight;
	private ImageView user_guide_help;
	private ExitDialog exitDialog;
	/**
	 * Parsed version reply: index 0 is compared as the latest version code, 1 is shown as the
	 * latest version name, and 3 is the minimum required code. It is kept so the dialog callback
	 * can pass it on to Down.
	 */
	private String[] strsVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When state is restored, the static user info is rebuilt from the JSON saved in onStop.
		if (null != savedInstanceState) {
			Constants.m_user_infor = getUserInfoBean();
		}

		SharedPreferences spf = getSharedPreferences("IS_OPEN_MAIN_PAGER");
		spf.edit().putBoolean("IS_OPEN_MAIN_PAGER", true).commit();

		setContentView(R.layout.main);
		// 获得显示屏的信息
		Constants.m_user_infor.dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(Constants.m_user_infor.dm);
		jsPX();
		// The chart library reads these static values, so they are set once the ratio is known.
		XCL_Constants.RATIO_TEXT_SIZE = RATIO_TEXT_SIZE;
		XCL_Constants.RATIO = RATIO;
		home_page = getResources().getStringArray(R.array.the_home_page);
		mFragMgr = getSupportFragmentManager();
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		txtViewcenter = (TextView) relativeLayoutTop
				.findViewById(R.id.txtViewcenter);

		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop
				.findViewById(R.id.imgBtnBack);
		user_guide_help = (ImageView) relativeLayoutTop
				.findViewById(R.id.user_guide_help);
		buttonRight = (Button) relativeLayoutTop
				.findViewById(R.id.buttonRight);
		user_guide_help.setOnClickListener(this);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.INVISIBLE);
		// The title for page 0 is set directly here because page 0 is the usual start page;
		// home_page needs at least three entries.
		txtViewcenter.setText(home_page[0]);
		main_bottom = (LinearLayout) findViewById(R.id.main_bottom);
		mViewPager = (NoScrollViewPager) findViewById(R.id.mViewPager);

		main_view_button1 = (ImgTextButton) findViewById(R.id.main_view_button1);
		main_view_button2 = (ImgTextButton) findViewById(R.id.main_view_button2);
		main_view_button3 = (ImgTextButton) findViewById(R.id.main_view_button3);
		main_view_button1.setText(home_page[0]);
		main_view_button2.setText(home_page[1]);
		main_view_button3.setText(home_page[2]);

		main_view_button1.setOnClickListener(this);
		main_view_button2.setOnClickListener(this);
		main_view_button3.setOnClickListener(this);
		// The fragments are built once, and the adapter hands back these same instances instead of
		// creating new ones.
		roomFragmentArray = new NetCommonFragment[3];
		roomFragmentArray[0] = new Fragment1();
		roomFragmentArray[1] = new Fragment2();
		roomFragmentArray[2] = new Fragment3();
		mViewPager.setAdapter(new FragmentPagerAdapter(mFragMgr) {
			@Override
			public int getCount() {
				return roomFragmentArray.length;
			}

			@Override
			public Fragment getItem(int position) {
				return roomFragmentArray[position];
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				// Only page 1 shows the help icon; the right button is hidden on every page.
				if (position == 0) {
					buttonRight.setVisibility(View.GONE);
					user_guide_help.setVisibility(View.GONE);

				} else if (position == 1) {
					user_guide_help.setVisibility(View.VISIBLE);
					buttonRight.setVisibility(View.GONE);
				} else {
					user_guide_help.setVisibility(View.GONE);
					buttonRight.setVisibility(View.GONE);
				}
				txtViewcenter.setText(home_page[position]);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The extra defaults to -1 when absent, so any value passed in, even 0, opens page 2.
		int data = getIntent().getIntExtra("PASS_DATE_TO_MAIN", -1);
		if (-1 == data) {
			changeitem(0);
		} else {
			changeitem(2);
		}

		// initDialog runs before the thread starts, so exitDialog already exists when the handler
		// may show it.
		if (-1 == data) {
			initDialog();
			new Thread(runnable).start();
		}

	}

	private void jsPX() {
		int screenWidth = Constants.m_user_infor.dm.widthPixels;
		int screenHeight = Constants.m_user_infor.dm.heightPixels;

		// Example: a 720x1280 screen gives 2.25 and 2.667, so RATIO is the smaller, 2.25, and the
		// text size is round(45) = 45.
		float ratioWidth = (float) screenWidth / 320;
		float ratioHeight = (float) screenHeight / 480;
		RATIO = Math.min(ratioWidth, ratioHeight);

		RATIO_TEXT_SIZE = Math.round(20 * RATIO);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to page 2 refreshes its login state.
		if (mViewPager.getCurrentItem() == 2){
			Fragment3 f = (Fragment3) roomFragmentArray[mViewPager
					.getCurrentItem()];
			f.changeLoginstate();
		} else if(mViewPager.getCurrentItem() == 0) {
			Fragment1 fragment = (Fragment1) roomFragmentArray[mViewPager
			                                               		.getCurrentItem()];
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the fragment of the current page only.
		Fragment f = roomFragmentArray[mViewPager.getCurrentItem()];
		f.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs off the main thread because postDataSerial waits for the network reply, which is then
	 * passed to the handler through a Bundle under "value".
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			VersionBean versionBean = new VersionBean();
			versionBean.setBh("android");

			Connection connection = Connection.getConnection();
			// The request carries the runnable's class name and the version mark and is posted to
			// "version/get".
			String result = connection.postDataSerial(new RequestBean(
					versionBean.toJsonString(), this.getClass().getName(), Constants.MARK_GETVERSION),
					"version/get");

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("value", result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};

	/* 检测是否有新版本 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + str);
			// The parsed fields are stored in the field as well, because btnConfirm later needs
			// them.
			strsVersion = Tool.getVerInfo(str);
			dealCheckVersion(strsVersion);
		}
	};

	private void initDialog() {
		exitDialog = new ExitDialog(this);
		exitDialog.setDialogCallback(new ExitDialog.Dialogcallback() {
			@Override
			public boolean exitActivity() {
				// Shows a toast telling the user this version can no longer be used and must be
				// upgraded, then returns false.
				Tool.toastShow(MainActivity.this, "此版本不再可用，请下载升级");
				return false;
			}

			@Override
			public void btnConfirm() {
				// Confirming opens the download screen with the version fields and closes this
				// screen; cancelling only closes it.
				Intent intent = new Intent(MainActivity.this, Down.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("A", strsVersion);
				startActivity(intent);
				finish();
			}

			@Override
			public void btnCancel() {
				finish();
			}
		});
	}

	/**
	 * 检测更新
	 * 
	 * @param strsVersion
	 */
	private void dealCheckVersion(String[] strsVersion) {
		try {
			// The required-version check comes first, and its return skips the optional check.
			// Example: required "5" against installed code 4 shows the blocking dialog. Otherwise,
			// if index 0 is above the installed code, HasNewApp is opened. A number that fails to
			// parse or a short array is caught here, so no prompt appears.
			int needvercode = Integer.parseInt(strsVersion[3]);
			if (needvercode > Tool.getVerCode(this)) {
				exitDialog.setContent("当前版本 : "+Tool.getVerName(this) + " 不可用，请下载最新版本 : " + strsVersion[1]);
				exitDialog.show();
				return;
			}
			int vercode = Integer.parseInt(strsVersion[0]);
			if (vercode > Tool.getVerCode(this)) {
				Intent it = new Intent();
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setClass(this, HasNewApp.class);
				it.putExtra("A", strsVersion);
				startActivity(it);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新当前的page
	 * 
	 * @param item
	 */
	private void changeitem(int item) {
		// Highlights the chosen button's icon and text colour, dims the other two, then moves the
		// pager. A value outside 0..2 changes no button but is still passed to setCurrentItem.
		switch (item) {
		case 0:
			main_view_button1.setImageResources(R.drawable.main_1_pre);
			main_view_button2.setImageResources(R.drawable.main_2_nor);
			main_view_button3.setImageResources(R.drawable.main_3_nor);
			main_view_button1.setTextColor(getResources().getColor(
					R.color.main_view_button_per));
			main_view_button2.setTextColor(getResources().getColor(
					R.color.main_view_button_nor));
			main_view_button3.setTextColor(getResources().getColor(
					R.color.main_view_button_nor));
			break;

		case 1:
			main_view_button1.setImageResources(R.drawable.main_1_nor);
			main_view_button2.setImageResources(R.drawable.main_2_pre);
			main_view_button3.setImageResources(R.drawable.main_3_nor);
			main_view_button1.setTextColor(getResources().getColor(
					R.color.main_view_button_nor));
			main_view_button2.setTextColor(getResources().getColor(
					R.color.main_view_button_per));
			main_view_button3.setTextColor(getResources().getColor(
					R.color.main_view_button_nor));
			break;

		case 2:
			main_view_button1.setImageResources(R.drawable.main_1_nor);
			main_view_button2.setImageResources(R.drawable.main_2_nor);
			main_view_button3.setImageResources(R.drawable.main_3_pre);
			main_view_button1.setTextColor(getResources().getColor(
					R.color.main_view_button_nor));
			main_view_button2.setTextColor(getResources().getColor(
					R.color.main_view_button_nor));
			main_view_button3.setTextColor(getResources().getColor(
					R.color.main_view_button_per));
			break;
		default:
			break;
		}
		mViewPager.setCurrentItem(item);
	}

	/**
	 * Lets other code switch pages with the same button highlighting as a tap.
	 */
	public void changeViewPaer(int postion) {
		changeitem(postion);
	}

	@Override
	public void onClick(View v) {

		int viewid = v.getId();
		switch (viewid) {
		case R.id.main_view_button1:
			changeitem(0);
			break;

		case R.id.main_view_button2:
			changeitem(1);

			break;

		case R.id.main_view_button3:
			changeitem(2);

			break;
		case R.id.user_guide_help:
			// The help icon, visible only on page 1, opens the guide screen with a page address
			// and title as extras.
			Intent intent = new Intent(this, UserGuideDetailsActivity.class);
			intent.putExtra("userGuideDetailsUrl",
					"http://admin.example/html/help/yezsHelp.html");
			intent.putExtra("userGuideDetailsTitle", "育儿宝典指南");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The time is stored on every press. Presses at 0 and 1500 ms leave the screen. Presses at
		// 0 and 2500 ms show the toast again, and a third press at 3000 ms leaves.
		long currentTime = new Date().getTime();
		if (currentTime - lastBackPressTime < 2000L) {
			// 发送广播，结束service
			sendBroadcast(new Intent("ACTION_END_SERVICED"));
			super.onBackPressed();
		} else {
			ToastUtil.showToast(getApplicationContext(),
					getText(R.string.logout_confirm).toString());
		}
		lastBackPressTime = currentTime;
	}

	public UserInfoBean getUserInfoBean() {
		// Reads the JSON saved by saveUserInfoBean, with an empty string as the default when
		// nothing was saved.
		String userInfo = getSharedPreferences("INFO_STORE")
				.getString("USER_INFO_BEAN", "");
		return UserInfoBean.fromJson(userInfo);
	}

	@Override
	protected void onStop() {
		// User info is saved first, and the receiver registered in onStart is then removed,
		// keeping registrations paired.
		saveUserInfoBean(Constants.m_user_infor);
		unregisterReceiver(serviceToActivityDataReceiver);
		super.onStop();
	}

	@Override
	public SharedPreferences getSharedPreferences(String name) {
		// Every lookup by name uses multi-process mode, so the file is reloaded if another process
		// has changed it.
		return this.getSharedPreferences(name, MODE_MULTI_PROCESS);
	}

	@Override
	public void saveUserInfoBean(UserInfoBean uib) {
		Log.d("saveUserInfoBean", uib.toJson());
		SharedPreferences spf = getSharedPreferences("INFO_STORE");
		spf.edit().putString("USER_INFO_BEAN", uib.toJson()).commit();
	}

	/**
	 * A new instance is created on each onStart and is the one unregistered in onStop.
	 */
	private ServiceToActivityDataReceiver serviceToActivityDataReceiver;

	@Override
	protected void onStart() {
		registerServiceToActivity();
		super.onStart();
	}

	public void registerServiceToActivity() {
		serviceToActivityDataReceiver = getInstenceServiceToActivityDataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melvitia.wbaobei.receiver.SERVICETOACTIVITYDATA_RECEIVER");
		registerReceiver(serviceToActivityDataReceiver, filter);
	}

	public ServiceToActivityDataReceiver getInstenceServiceToActivityDataReceiver() {
		return new ServiceToActivityDataReceiver();
	}

	public class ServiceToActivityDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first page's list is refreshed, and only while that fragment is visible.
			if (intent.getAction().equals(
					"com.melvitia.wbaobei.receiver.SERVICETOACTIVITYDATA_RECEIVER")) {

				Fragment1 f = (Fragment1) roomFragmentArray[0];
				if (f != null && f.isVisible()) {
					f.mAdapter.notifyDataSetChanged();
				}

			}
		}
	}

}
