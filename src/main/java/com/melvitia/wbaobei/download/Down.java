/*
 * Shows download progress for a new version and controls a background download service. It
 * registers its handler with the DownTemp singleton so the service can post status codes and
 * percentages to it. It reads the service's handler from the same place to send pause (9) or
 * cancel (6), and it unregisters on destroy. When DownConstant.STATUS shows a download under way,
 * it only attaches. Otherwise it starts the service and asks it to resume or restart, based on the
 * saved download info.
 */
package com.melvitia.wbaobei.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvitia.wbaobei.R;

/**
 * 下载新版本界面, "A" = {最新版本号, 最新版本名, 下载地址, 最低可用版本号}
 */
public class Down extends Activity implements View.OnClickListener {
	private String[] strs;
	private int vercode;
	private ProgressBar progress;
	private TextView tvPro;

	// 界面消息
	private Handler activityHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The what codes follow DownConstant's status list. Only code 2 carries a value: the
			// percent, in arg1.
			switch (msg.what) {
			case 0:
				tvPro.setText("准备下载");
				break;
			case 1:
				tvPro.setText("正在下载...");
				break;
			case 2:
				progress.setProgress(msg.arg1);
				tvPro.setText("下载进度 " + msg.arg1 + " %");
				break;
			case 3:
				progress.setProgress(100);
				tvPro.setText("下载完成");
				break;
			case 4:
				tvPro.setText("下载失败");
				break;
			case 9:
				tvPro.setText("暂停下载");
				break;
			}
			// Returning false lets the Handler run its own handleMessage as well, which does
			// nothing for a plain Handler.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_app);
		strs = getIntent().getStringArrayExtra("A");
		// Index 0 is the newest version code. startDown compares it with the saved version to
		// decide whether to resume.
		vercode = Integer.parseInt(strs[0]);
		progress = (ProgressBar) findViewById(R.id.progress);
		tvPro = (TextView) findViewById(R.id.tvPro);
		findViewById(R.id.linePause).setOnClickListener(this);
		findViewById(R.id.lineCancel).setOnClickListener(this);
		// Registered before the status check, so a download that is already running also reports
		// to this screen.
		DownTemp.getDownTemp().setActivityHandler(activityHandler);

		// 正在下载只显示进度
		if (DownConstant.STATUS == 0 || DownConstant.STATUS == 1 || DownConstant.STATUS == 2) {
			// Statuses 0, 1 and 2 mean a download is starting or running, so the screen only
			// attaches and does not start the service again.
			tvPro.setText("正在下载...");
			return;
		}
		startDown();
	}

	/**
	 * 同一版本暂停或失败过则继续下载, 否则重新下载
	 */
	private void startDown() {
		SharedPreferences preferences = getSharedPreferences("down_info", Context.MODE_PRIVATE);
		int downVersion = preferences.getInt("down_version", 0);
		String downRate = preferences.getString("down_rate", "0");
		long downLength = preferences.getLong("down_length", 0);
		int downStatus = preferences.getInt("down_status", -1);
		// State 8 asks the service for a fresh download and state 7 asks it to continue.
		// Continuing needs the same version code, more than zero saved bytes, and a last status of
		// paused (9) or failed (4). For example, a matching version, length 5000 and status 9 give
		// state 7.
		int state = 8;
		if (downVersion == vercode && downLength > 0 && (downStatus == 9 || downStatus == 4)) {
			state = 7;
			// The saved rate is a percent string. It is shown straight away so the bar does not
			// begin at zero.
			progress.setProgress(Integer.parseInt(downRate));
			tvPro.setText("下载进度 " + downRate + " %");
		}
		// Marked as started before the service runs, so reopening this screen in the meantime only
		// attaches.
		DownConstant.STATUS = 0;
		Intent intent = new Intent(this, DownService.class);
		intent.putExtra("A", strs);
		intent.putExtra("A1", state);
		intent.putExtra("A2", vercode);
		startService(intent);
	}

	@Override
	public void onClick(View v) {
		// May be null. Pause then does nothing, and cancel falls back to updating the saved state
		// directly.
		Handler serviceHandler = DownTemp.getDownTemp().getServiceHandler();
		switch (v.getId()) {
		case R.id.linePause:
			if (serviceHandler != null) {
				serviceHandler.sendEmptyMessage(9);
			}
			break;
		case R.id.lineCancel:
			// When the service handler is reachable, cancel goes to it. Otherwise the saved status
			// becomes 6, so the next start is not taken as a resume, and the notification with id
			// 9 is removed.
			if (serviceHandler != null) {
				serviceHandler.sendEmptyMessage(6);
			} else {
				// 服务已结束: 记为取消, 下次重新下载
				getSharedPreferences("down_info", Context.MODE_PRIVATE).edit().putInt("down_status", 6).commit();
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9);
			}
			// Cancel closes the screen in both branches, while pause leaves it open.
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the shared handler only if it is still this screen's. That way a newer Down that
		// registered in the meantime stays connected.
		if (DownTemp.getDownTemp().getActivityHandler() == activityHandler) {
			DownTemp.getDownTemp().setActivityHandler(null);
		}
		super.onDestroy();
	}
}
