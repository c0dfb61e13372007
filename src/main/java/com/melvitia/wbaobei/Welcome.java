/*
 * Starts the service, waits 1.5 seconds, then opens MainActivity if the stored flag is set, or
 * LoadingActivity if not, and finishes itself.
 */
package com.melvitia.wbaobei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melvitia.comm.Constants;
import com.melvitia.wbaobei.util.Tool;

/**
 * 启动页：启动后台服务，首次进入引导页，以后直接进入主界面
 */
public class Welcome extends Activity {

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		Tool.startMyService(this);
		handler.postDelayed(new Runnable() {
			public void run() {
				// MODE_MULTI_PROCESS rereads the preferences file, so a flag written by another
				// process is seen.
				boolean opened = getSharedPreferences(Constants.IS_OPEN_MAIN_PAGER, Context.MODE_MULTI_PROCESS)
						.getBoolean(Constants.IS_OPEN_MAIN_PAGER, false);
				startActivity(new Intent(Welcome.this, opened ? MainActivity.class : LoadingActivity.class));
				finish();
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending runnable stops the next screen from opening if the splash is closed
		// within the delay.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
