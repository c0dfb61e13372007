/*
 * Shows the installed and newest version names. On confirm it opens the download screen with the
 * same update array.
 */
package com.melvitia.wbaobei.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.download.Down;
import com.melvitia.wbaobei.util.Tool;

/**
 * 有新版本提示, "A" = {最新版本号, 最新版本名, 下载地址, 最低可用版本号}
 */
public class HasNewApp extends Activity implements View.OnClickListener {
	private String[] strs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.has_new_app);
		strs = getIntent().getStringArrayExtra("A");
		TextView tvVersionsOld = (TextView) findViewById(R.id.tvVersionsOld);
		TextView tvVersionsNew = (TextView) findViewById(R.id.tvVersionsNew);
		tvVersionsOld.setText("当前版本 : " + Tool.getVerName(this));
		// Index 1 of the "A" extra is the newest version name, so the activity cannot start
		// without that array.
		tvVersionsNew.setText("最新版本 : " + strs[1]);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnConfirm) {
			Intent intent = new Intent(this, Down.class);
			// The whole array is passed on, because Down reads the version code at index 0 and
			// hands the array to the download service.
			intent.putExtra("A", strs);
			startActivity(intent);
		}
		// Either button closes this screen. Only confirm opens the download screen first.
		finish();
	}
}
