/*
 * Shows one help topic whose title and page address arrive as Intent extras; the header back
 * button finishes the screen.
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
 * Class:帮助详情界面；
 */
public class UserGuideDetailsActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide_details);
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		// The caller supplies both the Constants.userGuideDetailsTitle and
		// Constants.userGuideDetailsUrl extras.
		txtViewcenter.setText(getIntent().getStringExtra(Constants.userGuideDetailsTitle));
		WebView wb_user_guide_details = (WebView) findViewById(R.id.wb_user_guide_details);
		// Passed through Connection.resource, so a configured server keeps only the path and query
		// of the given address.
		wb_user_guide_details.loadUrl(Connection.resource(getIntent().getStringExtra(Constants.userGuideDetailsUrl)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgBtnBack) {
			finish();
		}
	}
}
