/*
 * Shows a baby's height, weight and head circumference on three pages of a pager, picked with
 * three header buttons. onCreate styles the buttons with the first one selected and builds the
 * pager over a fixed array of fragments. It then shows a loading dialog and posts one request for
 * the current baby's latest records. When the reply arrives, netResultSuccess parses it once and
 * hands the same bean to all three fragments; each of the three result callbacks dismisses the
 * dialog.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyALLNowRspBean;
import com.melvitia.comm.bean.BabyHeightListReBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.wbaobei.Fragment.HeadCircumFragment;
import com.melvitia.wbaobei.Fragment.HeightFragment;
import com.melvitia.wbaobei.Fragment.WeightFragment;
import com.melvitia.wbaobei.baseUI.BaseFragmentActivity;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.ImgTextButtonLeft;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.custom.NoScrollViewPager;

public class BabyHeightAndWeightActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * 身高 体重 头围菜单按钮
	 */
	ImgTextButtonLeft[] activity_baby_weight_button;
	/**
	 * Assigned later in onCreate than the button listeners that call setCurrentItem on it; this
	 * works because the field is only read when a click happens.
	 */
	NoScrollViewPager mViewPager;

	private FragmentManager mFragMgr;// -- 碎片管理器
	/**
	 * Holds the pages in button order: height, weight, head circumference. Indexes 0 to 2 match
	 * both the pager positions and the button array, and netResultSuccess casts each slot to its
	 * concrete fragment type.
	 */
	private NetCommonFragment[] roomFragmentArray;    	
	int curFragmentTag;
	//联网数据
	public BabyALLNowRspBean m_BabyALLNowRspBean;
	//等待圈
	LoadingDialog dialog ;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_height_weight);
		/**
		 * 身高 体重 头围菜单按钮
		 */
		activity_baby_weight_button = new ImgTextButtonLeft[3];
		// Buttons are found as the first button id plus i, so the three ids must be consecutive;
		// index 0 starts selected to match the pager's first page.
		int i=0;
		for(;i<3;i++){
			activity_baby_weight_button[i] = (ImgTextButtonLeft)findViewById(R.id.activity_baby_weight_button1
					+ i);
			if (i == 0) {
				activity_baby_weight_button[i].setText("身高");
				activity_baby_weight_button[i].setTextColor(getResources().getColor(R.color.height_weigth_select_color));
				activity_baby_weight_button[i].setBackgroundResource(R.drawable.switch_button_bk);
				activity_baby_weight_button[i].setImageResources(R.drawable.height_pre);
			}else if (1 == i) {
				activity_baby_weight_button[i].setText("体重");
				activity_baby_weight_button[i].setTextColor(getResources().getColor(R.color.height_weigth_normal_color));
				activity_baby_weight_button[i].setBackgroundResource(R.color.transparent);
				activity_baby_weight_button[i].setImageResources(R.drawable.weight_nor);
			} else {
				activity_baby_weight_button[i].setTextColor(getResources().getColor(R.color.height_weigth_normal_color));
				activity_baby_weight_button[i].setText("头围");
				activity_baby_weight_button[i].setBackgroundResource(R.color.transparent);
				activity_baby_weight_button[i].setImageResources(R.drawable.head_c_nor);
			} 
		}
		
		for(i=0;i<3;i++){
			activity_baby_weight_button[i].setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Clears all three to the unselected background and colour before highlighting
					// the tapped one, so only one looks selected.
					for (int j = 0; j < 3; j++) {
						activity_baby_weight_button[j]
								.setBackgroundResource(R.color.transparent);
						activity_baby_weight_button[j]
								.setTextColor(getResources().getColor(R.color.height_weigth_normal_color));
					}
					int i1;
					// The index comes from the tapped id's offset from the first button, e.g. the
					// third button gives 2, which is also the pager page to show.
					i1 = v.getId() - activity_baby_weight_button[0].getId();
					ImgTextButtonLeft button = (ImgTextButtonLeft)v;
					button.setBackgroundResource(R.drawable.switch_button_bk);
					button.setTextColor(getResources().getColor(R.color.main_view_button_per));
					// Exactly one icon gets its pressed image, chosen by the same index.
					if(i1 == 0){
						activity_baby_weight_button[0].setImageResources(R.drawable.height_pre);
						activity_baby_weight_button[1].setImageResources(R.drawable.weight_nor);
						activity_baby_weight_button[2].setImageResources(R.drawable.head_c_nor);
					}
					else if (1 == i1) {
						activity_baby_weight_button[0].setImageResources(R.drawable.height_nor);
						activity_baby_weight_button[1].setImageResources(R.drawable.weight_pre);
						activity_baby_weight_button[2].setImageResources(R.drawable.head_c_nor);
					} else {
						activity_baby_weight_button[0].setImageResources(R.drawable.height_nor);
						activity_baby_weight_button[1].setImageResources(R.drawable.weight_nor);
						activity_baby_weight_button[2].setImageResources(R.drawable.head_c_pre);
					}
					mViewPager.setCurrentItem(i1);
				}
			});
		}
		
		getResources().getStringArray(R.array.week_array);
		/**
		 * 初始化home
		 */
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop
				.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop
				.findViewById(R.id.imgBtnBack);
		ImageView user_guide_help = (ImageView) relativeLayoutTop
				.findViewById(R.id.user_guide_help);
		user_guide_help.setVisibility(View.VISIBLE);
		user_guide_help.setOnClickListener(this);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		
		txtViewcenter.setText("记录身高体重");
		/**
		 * fragment view
		 */
		//viewpager 初始化页面定义
		mViewPager = (NoScrollViewPager) findViewById(R.id.mViewPager);
		mFragMgr = getSupportFragmentManager();
		// Fragments are created once here and never replaced, so later calls reach the same
		// instances the pager shows.
		roomFragmentArray = new NetCommonFragment[3];
		roomFragmentArray[0] = new HeightFragment();
		roomFragmentArray[1] = new WeightFragment();
		roomFragmentArray[2] = new HeadCircumFragment();
		// The adapter returns the pre-built instances rather than new ones, which is what lets
		// netResultSuccess fill the pages through the array.
		mViewPager.setAdapter(new FragmentPagerAdapter(mFragMgr) {
			@Override
			public int getCount() {
				return roomFragmentArray.length;
			}
			@Override
			public Fragment getItem(int arg0) {
		        return roomFragmentArray[arg0];
			}
		});
		// Shown before the request is posted; each result callback below dismisses it.
		dialog = new LoadingDialog(this);
		dialog.show();
		/**
		 * 联网
		 */
		BabyHeightListReBean m_BabyHeightListReBean = new BabyHeightListReBean();
		// The request carries the user id, the main page's baby id and the session token, all read
		// from the shared login state.
		m_BabyHeightListReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
		m_BabyHeightListReBean.bbid = Constants.m_user_infor.bbidForMainPage;
		m_BabyHeightListReBean.token = Constants.m_user_infor.m_userifor.gettoken();
		
		setMethod("https://app.babycare.example/babycare/bbsgtztw/bbsgtoday");
		PostData(new RequestBean(m_BabyHeightListReBean.toJsonString(),
				this.getClass().getName(), Constants.MARK_BABY_RECOD_NOW), false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result only to the fragment of the page currently shown.
		Fragment f = roomFragmentArray[mViewPager.getCurrentItem()];
		f.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		Intent intent;
		switch (viewid) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.user_guide_help:
			intent = new Intent(this, UserGuideDetailsActivity.class);
			intent.putExtra("userGuideDetailsUrl",
					"http://admin.babycare.example/html/help/sgtzHelp.html");
			intent.putExtra("userGuideDetailsTitle", "身高体重教程");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void netResultFailedShow(String result,int requesttype){
		// Dismisses the wait dialog before the base class reports the failure.
		if(dialog.isShowing())
			dialog.dismiss();
		super.netResultFailedShow(result, requesttype);
	}
	
	/**
	 * 联网错误不弹出提示信息
	 */
	public void netResultFailedNotShow(String result,int requesttype){
		if(dialog.isShowing())
			dialog.dismiss();
		super.netResultFailedNotShow(result, requesttype);
    }
	/**
	 * 联网成功
	 */
	public void netResultSuccess(String result,int requesttype) {
		Log.d("", "netResultSuccess");
		super.netResultSuccess(result,requesttype);
		// Only request type 32 is parsed and spread to the fragments; the dialog below is
		// dismissed for any type.
		if (requesttype == 32) {
			m_BabyALLNowRspBean = BaseRspBean.fromJson(result,
					BabyALLNowRspBean.class);
			//身高
			HeightFragment heightfragment = (HeightFragment) roomFragmentArray[0];
			// All three fragments get the same bean object, each reading its own measurements from
			// it.
			heightfragment.setDate(m_BabyALLNowRspBean);
			//体重
			WeightFragment Weighttfragment = (WeightFragment) roomFragmentArray[1];
			Weighttfragment.setDate(m_BabyALLNowRspBean);
			//头围
			HeadCircumFragment HeadCircumfragment = (HeadCircumFragment) roomFragmentArray[2];
			HeadCircumfragment.setDate(m_BabyALLNowRspBean);
		}
		dialog.dismiss();
	}
}
