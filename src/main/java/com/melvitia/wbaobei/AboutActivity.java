/*
 * Shows the about page. It sets up the shared header with a title and a back button that finishes
 * the screen, then loads an HTML page into a WebView.
 */
package com.melvitia.wbaobei;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.BaseActivity;

/**
 * Class:关于界面；
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		txtViewcenter.setText(getResources().getString(R.string.about));
		WebView wb_about = (WebView) findViewById(R.id.wb_about);
		// Goes through Connection.resource, so a configured server replaces scheme and host while
		// the path is kept.
		wb_about.loadUrl(Connection.resource(Constants.PIC_URL + Constants.ABOUT_URL));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgBtnBack) {
			finish();
		}
	}
}
