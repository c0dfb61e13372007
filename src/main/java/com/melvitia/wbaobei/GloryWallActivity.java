/*
 * Shows a screen with two selectable tabs, achievements and medals, above a container that holds
 * one fragment at a time. onCreate sets up the title bar, makes this activity the click listener
 * for the back button and both tabs, and loads AchievementFragment first. onClick restyles the two
 * tabs, toggles glory_wall_head_below_rl and swaps the container's fragment through
 * getAchievementFragment or getMedalFragment.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.wbaobei.Fragment.AchievementFragment;
import com.melvitia.wbaobei.Fragment.MedalFragment;
import com.melvitia.wbaobei.baseUI.BaseFragmentActivity;

public class GloryWallActivity extends BaseFragmentActivity implements View.OnClickListener {

	private LinearLayout glory_wall_achievement_ll;
	private LinearLayout glory_wall_medal_ll;
	private TextView glory_wall_achievement_ll_text;
	private TextView glory_wall_medal_ll_text;
	private RelativeLayout glory_wall_head_below_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glory_wall);
		RelativeLayout relativeLayoutTop;
		relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = null;
		ImageButton imgBtnBack = null;
		Button buttonRight = null;
		txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
		imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		buttonRight = (Button) relativeLayoutTop.findViewById(R.id.buttonRight);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.INVISIBLE);
		imgBtnBack.setOnClickListener(this);
		txtViewcenter.setText("成就勋章");
		glory_wall_achievement_ll = (LinearLayout) findViewById(R.id.glory_wall_achievement_ll);
		glory_wall_medal_ll = (LinearLayout) findViewById(R.id.glory_wall_medal_ll);
		glory_wall_achievement_ll_text = (TextView) findViewById(R.id.glory_wall_achievement_ll_text);
		glory_wall_medal_ll_text = (TextView) findViewById(R.id.glory_wall_medal_ll_text);
		glory_wall_head_below_rl = (RelativeLayout) findViewById(R.id.glory_wall_head_below_rl);

		// Both tabs and the back button share onClick, which switches on the clicked view's id.
		glory_wall_achievement_ll.setOnClickListener(this);
		glory_wall_medal_ll.setOnClickListener(this);
		// No tab styling is applied here, so until the first click the tabs look as the layout
		// defines them.
		getAchievementFragment();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The pressed tab always receives shape_glory_wall_medal_ll_bg and
		// glory_wall_ischeck_color and the other tab shape_glory_wall_achievement_ll_bg and white,
		// so each drawable marks a selection state rather than a particular tab.
		case R.id.glory_wall_achievement_ll:
			glory_wall_achievement_ll
					.setBackgroundResource(R.drawable.shape_glory_wall_medal_ll_bg);
			glory_wall_medal_ll
					.setBackgroundResource(R.drawable.shape_glory_wall_achievement_ll_bg);
			glory_wall_achievement_ll_text
					.setTextColor(getResources().getColor(
							R.color.glory_wall_ischeck_color));
			glory_wall_medal_ll_text.setTextColor(getResources().getColor(
					R.color.white));
			// glory_wall_head_below_rl is shown only while the medal tab is selected.
			glory_wall_head_below_rl.setVisibility(View.GONE);
			getAchievementFragment();
			break;
		case R.id.glory_wall_medal_ll:
			glory_wall_achievement_ll
					.setBackgroundResource(R.drawable.shape_glory_wall_achievement_ll_bg);
			glory_wall_medal_ll
					.setBackgroundResource(R.drawable.shape_glory_wall_medal_ll_bg);
			glory_wall_achievement_ll_text
					.setTextColor(getResources().getColor(R.color.white));
			glory_wall_medal_ll_text.setTextColor(getResources().getColor(R.color.glory_wall_ischeck_color));
			glory_wall_head_below_rl.setVisibility(View.VISIBLE);
			getMedalFragment();
			break;
		case R.id.imgBtnBack:
			this.onBackPressed();
			break;
		// Opens UserGuideActivity when a view with this id reports its click to this listener;
		// onCreate registers no listener for it.
		case R.id.user_guide_help:
			Intent intentu = new Intent(GloryWallActivity.this,
					UserGuideActivity.class);
			startActivity(intentu);
			break;
		}
	}

	/**
	 * Each call commits a replace with a new AchievementFragment, so clicking the selected tab
	 * again rebuilds it rather than reusing the one under its tag.
	 */
	private void getAchievementFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.glory_wall_fl_layout, new AchievementFragment(),
				"ACHIEVEMENTFRAGMENT");
		ft.commit();
	}

	/**
	 * Works like getAchievementFragment but with a new MedalFragment under the tag MEDALFRAGMENT;
	 * commit() schedules the swap rather than running it at once.
	 */
	private void getMedalFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.glory_wall_fl_layout, new MedalFragment(),
				"MEDALFRAGMENT");
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through super and leaves this screen, as imgBtnBack does.
		// Other keys return false without going through super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}
}
