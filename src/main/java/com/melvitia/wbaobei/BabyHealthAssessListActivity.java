/*
 * Loads a baby's health-assessment classification list on a background thread, then shows one tab
 * button and one HealthMonitoringFragment per classification, paged in a LazyViewPager.
 * DownloadThreadRunable posts to BabyVaccineList_Handler either ADD_ITEM_TO_LIST with the parsed
 * bean or RELASH_FAIL. The handler then builds the buttons, fragments, page listener and adapter
 * on the main thread. bhaclData.results, activity_baby_weight_button, mList and the pager pages
 * share one index. Until that message arrives, bhaclData, viewpager and the button array are null.
 * indexFragment tracks the shown page, so the "more" popup can switch that fragment's pgblx value
 * and reload it.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyHealthAssessClassificationListRspBean;
import com.melvitia.comm.bean.BabyHealthAssessReBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.Fragment.HealthMonitoringFragment;
import com.melvitia.wbaobei.baseUI.BaseFragmentActivity;
import com.melvitia.wbaobei.custom.CustomMorePopWindow;
import com.melvitia.wbaobei.custom.ImgTextButtonLeft;
import com.melvitia.wbaobei.util.LazyViewPager;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyHealthAssessListActivity extends BaseFragmentActivity implements OnClickListener{
	/**
	 * Looked up only when the list message arrives, so it is null before then.
	 */
	LazyViewPager viewpager;
	/**
	 * One fragment per classification, at the same index as its result and tab button; filled only
	 * by the handler.
	 */
	List<HealthMonitoringFragment> mList = new ArrayList<HealthMonitoringFragment>();
	
	BabyVaccineList_Handler m_BabyVaccineList_Handler;	
	DownloadThreadRunable 	m_DownloadThreadRunable;
	
	Connection m_Connection;

	/**
	 * Index i is the tab for bhaclData.results index i and pager page i.
	 */
	ImgTextButtonLeft[] activity_baby_weight_button;
	
	/**
	 * Assigned on the main thread by the handler from the downloaded response.
	 */
	BabyHealthAssessClassificationListRspBean bhaclData;
	
	private LinearLayout babay_switch;
	
	public static final int ADD_ITEM_TO_LIST = 0;
	public static final int RELASH_FAIL = 1;
	
	private ImageView user_guide_help;
	/**
	 * The popup entry last chosen, passed to CustomMorePopWindow: the listeners below set 1
	 * (apply), 2 (all), 3 (history record) or 4 (help); it starts at 1 and resetPopTemp sets it
	 * back to 1.
	 */
	private int popTemp = 1;
	/**
	 * Changed only in onPageSelected, so it stays 0 until the user moves to another page.
	 */
	private int indexFragment = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyhealthassess_list);
		
		RelativeLayout relativeLayoutTop = (RelativeLayout)this.findViewById(R.id.main_head_title);
		
		TextView txtViewcenter = (TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);
		
		user_guide_help = (ImageView) relativeLayoutTop.findViewById(R.id.user_guide_help);
		user_guide_help.setImageResource(R.drawable.health_assess_more);
		user_guide_help.setVisibility(View.VISIBLE);
		user_guide_help.setOnClickListener(this);

		txtViewcenter.setVisibility(View.VISIBLE);

		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		
		babay_switch = (LinearLayout)this.findViewById(R.id.babay_height_and_weight_switch);
		
		
		//单独开一个线程下载健康评估分类列表
		m_DownloadThreadRunable = new DownloadThreadRunable(this);	
		// Created on the main thread, so handleMessage runs there even though the download thread
		// sends the messages.
		m_BabyVaccineList_Handler = new BabyVaccineList_Handler(this);	 
		m_Connection = Connection.getConnection();
		
		// Reads the current baby's name from global user info, so bbList must already hold an
		// entry at nowBabyIndex.
		txtViewcenter.setText("健康评估表"+'('+Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).mc+')');
		
		// Started last because run() uses m_Connection and the handler, which are both set above.
		new Thread(m_DownloadThreadRunable).start();	  
	}

	/**
	 * Restyles every tab and then moves the pager. The selected tab gets the select colour and the
	 * others the normal colour; index 0 uses the jiankong icon and all other indexes the pinggu
	 * icon. Example with three results and i=1: tab 0 is normal jiankong, tab 1 is selected
	 * pinggu, tab 2 is normal pinggu. It needs bhaclData and the button array, so it only works
	 * after ADD_ITEM_TO_LIST.
	 */
	public void changeCuttentItem(int i)
	{
		for(int j = 0; j < bhaclData.results.size(); j++)
		{			
			if(i == j)
			{
				activity_baby_weight_button[j].setTextColor(getResources().getColor(R.color.height_weigth_select_color));			
				if(j == 0) {
					activity_baby_weight_button[j].setImageResources(R.drawable.healthassess_select_jiankong);	
				} else {
					activity_baby_weight_button[j].setImageResources(R.drawable.healthassess_select_pinggu);	
				}
			}
			else
			{
			
				activity_baby_weight_button[j].setTextColor(getResources().getColor(R.color.height_weigth_normal_color));	
				if(j == 0) {
					activity_baby_weight_button[j].setImageResources(R.drawable.healthassess_normal_jiankong);	
				} else {
					activity_baby_weight_button[j].setImageResources(R.drawable.healthassess_normal_pinggu);	
				}
			}
			

		}

		viewpager.setCurrentItem(i);

	}
	
	@Override
	protected void onDestroy() {
		// Dropping pending messages means a download finishing after destroy does not go on to
		// build views for a dead activity.
		m_BabyVaccineList_Handler.removeCallbacksAndMessages(null);	//清除handler中的所有消息
		super.onDestroy();
	}
    
	class MyViewPagerAdapter extends FragmentPagerAdapter 
	{
 		public MyViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
 		
		@Override
		public Fragment getItem(int i) 
		{
 			// The fragment receives its classification and this activity right before it is
 			// returned, at the same index.
 			mList.get(i).setInitData(bhaclData.results.get(i),BabyHealthAssessListActivity.this);
 			return mList.get(i);
		}
		
		@Override
		public int getCount() 
		{
			// The page count follows mList, which the handler fills to the size of the results
			// before the adapter is set.
			return mList.size();
		}
		
	}
    
	class BabyVaccineList_Handler extends Handler
	{
		public BabyHealthAssessListActivity m_Activity;
		
		BabyVaccineList_Handler(BabyHealthAssessListActivity activity) 
		{
			m_Activity = activity;			
		}
		
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case ADD_ITEM_TO_LIST:	
						// The bean arrives in msg.obj; the sender has already checked that results
						// is not null.
						m_Activity.bhaclData =(BabyHealthAssessClassificationListRspBean) msg.obj;
						int i;
						// Sized to the results, so an empty result list gives no tabs and no
						// pages.
						activity_baby_weight_button = new ImgTextButtonLeft[m_Activity.bhaclData.results.size()];
						for(i = 0; i < m_Activity.bhaclData.results.size(); i++)
						{
							activity_baby_weight_button[i] = new ImgTextButtonLeft(BabyHealthAssessListActivity.this);
							// The first tab starts out selected, with the highlight background and
							// the jiankong icon, matching page 0.
							if(i == 0)
							{									
								activity_baby_weight_button[i].setText(m_Activity.bhaclData.results.get(i).mc);
								activity_baby_weight_button[i].setTextColor(getResources().getColor(R.color.height_weigth_select_color));
								activity_baby_weight_button[i].setBackgroundResource(R.drawable.switch_button_bk);
								activity_baby_weight_button[i].setImageResources(R.drawable.healthassess_select_jiankong);			
							}
							else
							{
								activity_baby_weight_button[i].setText(m_Activity.bhaclData.results.get(i).mc);
								activity_baby_weight_button[i].setTextColor(getResources().getColor(R.color.height_weigth_normal_color));
								activity_baby_weight_button[i].setBackgroundResource(R.color.transparent);
								activity_baby_weight_button[i].setImageResources(R.drawable.healthassess_normal_pinggu);

							}	
							
							// Tabs are appended to the switch layout in result order, so their
							// position matches their index.
							babay_switch.addView(activity_baby_weight_button[i]);
							
							HealthMonitoringFragment healthMonitoringFragment = new HealthMonitoringFragment();
							mList.add(healthMonitoringFragment);
				
						}
						for(i = 0; i < m_Activity.bhaclData.results.size(); i++)
						{
							// A final copy of the loop index, captured by the listener as the page
							// to show.
							final int tempi = i;
							activity_baby_weight_button[i].setOnClickListener(new OnClickListener()
							{
								
								@Override
								public void onClick(View v) {
									// Clears the highlight and colour on every tab, marks the
									// tapped one, then hands the index to changeCuttentItem, which
									// sets text colours and icons again.
									for(int j = 0; j < m_Activity.bhaclData.results.size(); j++)
									{
										activity_baby_weight_button[j].setBackgroundResource(R.color.transparent);
										activity_baby_weight_button[j].setTextColor(getResources().getColor(R.color.height_weigth_normal_color));
									}
									
									ImgTextButtonLeft button = (ImgTextButtonLeft)v;
									button.setBackgroundResource(R.drawable.switch_button_bk);									
									button.setTextColor(getResources().getColor(R.color.main_view_button_per_1));
									changeCuttentItem(tempi);
								}
									
							});
						}	
						// The pager is looked up only here, so changeCuttentItem must not be
						// called before this message is handled.
						viewpager =  (LazyViewPager)findViewById(R.id.mViewPager);
						viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener()
						{

							@Override
							public void onPageScrollStateChanged(int arg0) {
								
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
								
							}

							@Override
							public void onPageSelected(int arg0) {
								// Keeps the tabs in step when the user swipes: it does the same
								// restyle as a tab tap, for the new page.
								for(int j = 0; j < m_Activity.bhaclData.results.size(); j++)
								{
									activity_baby_weight_button[j].setBackgroundResource(R.color.transparent);
									activity_baby_weight_button[j].setTextColor(getResources().getColor(R.color.height_weigth_normal_color));
								}
								
								ImgTextButtonLeft button = activity_baby_weight_button[arg0];
								button.setBackgroundResource(R.drawable.switch_button_bk);									
								button.setTextColor(getResources().getColor(R.color.main_view_button_per_1));
								changeCuttentItem(arg0);
								// Saved so the popup actions act on the fragment now in view.
								indexFragment = arg0;
							}
						});
						// Set last, once mList holds every fragment, so the adapter's count and
						// getItem see the full list.
						viewpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));	
						break;
				case RELASH_FAIL:
					ToastUtil.showToast(m_Activity, R.string.obtain_data_fail);
					break;
			}
		}
	}
	
	
	class DownloadThreadRunable implements Runnable
	{
		BabyHealthAssessListActivity m_Activity;
		DownloadThreadRunable(BabyHealthAssessListActivity activity) 
		{
			m_Activity = activity;				 
		}

		@Override
		public void run() 
		{
			// Always asks for page 1, sized by Constants.PAGE_SIZE.
			String page_query = String.format("bbpgb/fl?page=%d&per_page=%d", 1, Constants.PAGE_SIZE);
			BabyHealthAssessReBean m_BabyHealthAssessReBean = new BabyHealthAssessReBean();
			
			m_BabyHealthAssessReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
			m_BabyHealthAssessReBean.bbid = Constants.m_user_infor.bbidForMainPage;
			m_BabyHealthAssessReBean.token = Constants.m_user_infor.m_userifor.gettoken();
			 
			// The code below treats a null result as a failed request and reports RELASH_FAIL.
			String result = m_Connection.postDataSerial(
					new RequestBean(m_BabyHealthAssessReBean.toJsonString(),
					getClass().getName(), 
					Constants.MARK_HEALTHASSESS_CLASSIFICATION),
					page_query);

			if(result == null)
			{
				
				m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
			}
			else
			{
				BabyHealthAssessClassificationListRspBean rspBean = new BabyHealthAssessClassificationListRspBean();
				try
				{
					rspBean = BaseRspBean.fromJson(result, BabyHealthAssessClassificationListRspBean.class);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				
				if(rspBean == null)
				{
					m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
				}
				else
				{
					// Dispatches on the first character of the response code. Example: "1x" with
					// results sends the list, "01" calls tokenisInvalid, and any other code
					// reaches the RELASH_FAIL below the switch.
					char resultcode = rspBean.getcode().charAt(0);
					switch(resultcode)
					{
					case '0':
						if(rspBean.getcode().equals("01"))
						{
							// After this the break leads to the RELASH_FAIL send below, so a
							// failure toast is still posted.
							tokenisInvalid();
						}
						break;
					case '1':						
						// A success code with no results counts as a failure, so the handler never
						// gets a null list.
						if(rspBean.results == null)
						{
							m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
							return;
						}					
						Message msg = m_Activity.m_BabyVaccineList_Handler.obtainMessage();
						msg.what = ADD_ITEM_TO_LIST;
						msg.obj = rspBean;
						m_Activity.m_BabyVaccineList_Handler.sendMessage(msg);
						return;
					}
					// Reached for codes starting with '0' and for any first character other than
					// '1'.
					m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.user_guide_help:
			// A new popup is built on each tap and given popTemp, the entry chosen last time.
			final CustomMorePopWindow morePopWindow = new CustomMorePopWindow(BabyHealthAssessListActivity.this, user_guide_help, popTemp);
			morePopWindow.showPopupWindow(user_guide_help);
			morePopWindow.getRl_all_assess().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guards against a tap before the list has loaded, while mList is still empty.
					if(mList.size() > 0) {
						// Sets the current page's fragment to value 2, then passes it its
						// classification again so it reloads.
						mList.get(indexFragment).changePgblx(2);
				 		mList.get(indexFragment).setInitData(bhaclData.results.get(indexFragment),BabyHealthAssessListActivity.this);
					}
					user_guide_help.setImageResource(R.drawable.health_assess_more);
					morePopWindow.dismissPopupWindow();
					popTemp = 2;
				}
			});
			morePopWindow.getRl_apply_assess().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mList.size() > 0) {
						// Same as the branch above, but with value 1.
						mList.get(indexFragment).changePgblx(1);
				 		mList.get(indexFragment).setInitData(bhaclData.results.get(indexFragment),BabyHealthAssessListActivity.this);
					}
					user_guide_help.setImageResource(R.drawable.health_assess_more);
					morePopWindow.dismissPopupWindow();
					popTemp = 1;
				}
			});
			morePopWindow.getRl_history_record().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BabyHealthAssessListActivity.this, BabyHealthAssessHistoryRecordActivity.class);
					startActivity(intent);
					user_guide_help.setImageResource(R.drawable.health_assess_more);
					morePopWindow.dismissPopupWindow();
					popTemp = 3;
				}
			});
			morePopWindow.getRl_history_help().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BabyHealthAssessListActivity.this, UserGuideDetailsActivity.class);
					intent.putExtra("userGuideDetailsUrl", "http://help.example/html/help/jkpgbHelp.html");
					intent.putExtra("userGuideDetailsTitle", "健康评估教程");
					startActivity(intent);
					user_guide_help.setImageResource(R.drawable.health_assess_more);
					morePopWindow.dismissPopupWindow();
					popTemp = 4;
				}
			});
			break;
		default:
			break;
		}

	}
	
	/**
	 * Restores the default popup entry, the same value the apply-assess choice sets.
	 */
	public void resetPopTemp() {
		popTemp = 1;
	}
}
