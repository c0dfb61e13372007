/*
 * Shows the assessment history for one package as a list that is filled from the server in the
 * background. onCreate builds the views, shows the loading dialog and starts DownloadThreadRunable
 * on a new thread. That thread posts page 1 of the history, parses the reply and sends either
 * ADD_ITEM_TO_LIST (with the parsed bean) or RELASH_FAIL to BabyHealthAssessTC_Handler. The
 * handler runs on the main thread, replaces mDataSrc, refreshes GoogleCardsAdapter and dismisses
 * the dialog. The adapter only reads the first entry of mDataSrc: its mc names every row and its
 * list supplies the rows, and tapping a row opens the detail screen for that record.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyHealthAssessHistoryRecordReBean;
import com.melvitia.comm.bean.BabyHealthAssessHistoryRecordRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.ListViewForScrollView;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.util.DateTools;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyHealthAssessTCRecordActivity extends NetCommonActivity implements View.OnClickListener{
	
	//常量
	public  static final int ADD_ITEM_TO_LIST = 0;
	public  static final int RELASH_FAIL = 1;  

	//成员变量
	private ListViewForScrollView listView;
	LoadingDialog dialog;
	GoogleCardsAdapter adapter;
	BabyHealthAssessTC_Handler handler;
	Connection m_Connection;
	DownloadThreadRunable m_DownloadThreadRunable;
	/**
	 * Filled from rspBean.results on each successful load, but only element 0 is used, by the
	 * adapter and the item click listener.
	 */
	private List<BabyHealthAssessHistoryRecordRspBean.BabyHealthAssessHistoryRecord> mDataSrc;
	/**
	 * Optional filter taken from the launching intent; the request includes it only when it is
	 * non-empty.
	 */
	private String pgbbh;
	/**
	 * Set in onDestroy and checked by the handler so that a late reply from the worker thread does
	 * not touch torn-down views.
	 */
	private boolean destroyed;
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		// Drops messages already queued. The destroyed flag covers any message the still-running
		// thread sends after this point.
		handler.removeCallbacksAndMessages(null);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_babyhealthassess_tc_history_list);

		pgbbh = getIntent().getStringExtra("HEALTHASSESSMAIN_PGBBH");

		RelativeLayout  relativeLayoutTop = (RelativeLayout)findViewById(R.id.main_head_title);
		
		TextView txtViewcenter = (TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);

		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);

		imgBtnBack.setOnClickListener(this);

		m_DownloadThreadRunable = new DownloadThreadRunable(this);
		handler = new BabyHealthAssessTC_Handler(this);
		m_Connection = Connection.getConnection();

		dialog = new LoadingDialog(this);

		mDataSrc = new ArrayList<BabyHealthAssessHistoryRecordRspBean.BabyHealthAssessHistoryRecord>();

		listView = (ListViewForScrollView) findViewById(R.id.list_tc_history_record);
		txtViewcenter.setText("套餐评估历史");
		adapter = new GoogleCardsAdapter();
		
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BabyHealthAssessTCRecordActivity.this,BabyHealthAssessHistoryRecordDetailActivity.class);
				// The position indexes into the first result's list, which matches how getCount
				// and getView count rows.
				intent.putExtra("BABYHEALTHASSESSHISTORYRECORDACTIVITY", mDataSrc.get(0).list.get(position));
				startActivityForResult(intent, 1);
			}
		});
		// The dialog is shown before the thread starts, and the handler dismisses it when an
		// ADD_ITEM_TO_LIST or RELASH_FAIL message arrives.
		dialog.show();
		new Thread(m_DownloadThreadRunable).start();
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
			case R.id.imgBtnBack:{
				onBackPressed();
			}
			break;
			default:
				break;
		}
	}
	
	class GoogleCardsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 until data arrives. After that it returns the size of the first result's
			// list, so one result holding 3 records gives 3 rows.
			return mDataSrc != null && mDataSrc.size() > 0 ? mDataSrc.get(0).list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDataSrc != null && mDataSrc.size() > 0 ? mDataSrc.get(0).list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (null == convertView) {
				holder = new ChildHolder();
				convertView = View.inflate(BabyHealthAssessTCRecordActivity.this,
						R.layout.item_babyhealthassesshistory_child_2, null);
				holder.textView1 = (TextView) convertView.findViewById(R.id.health_assess_child);
				holder.textView2 = (TextView) convertView.findViewById(R.id.health_assess_child_day_text);
				holder.day_age = (TextView)convertView.findViewById(R.id.day_age);
				holder.line1 = (View)convertView.findViewById(R.id.health_assess_child_footer_line);
				holder.line2 = (View)convertView.findViewById(R.id.health_assess_child_footer_line2);
				holder.normal_state = (TextView) convertView.findViewById(R.id.health_assess_child_normal_state);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// Only the last row swaps line1 for line2. With 3 rows, position 2 shows line2 and
			// positions 0 and 1 show line1.
			if (position == mDataSrc.get(0).list.size() - 1) {
				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.VISIBLE);
			} else {
				holder.line1.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.GONE);
			}
			// jg 1 shows "正常" and jg 2 shows "可疑". Any other value clears the badge.
			if (mDataSrc.get(0).list.get(position).jg == 1) {
				holder.normal_state.setText("正常");
				holder.normal_state.setTextColor(getResources().getColor(
						R.color.baby_healthassess_record_normal));
				holder.normal_state
						.setBackgroundResource(R.drawable.shape_baby_healthassess_record_normal);
			} else if (mDataSrc.get(0).list.get(position).jg == 2) {
				holder.normal_state.setText("可疑");
				holder.normal_state.setTextColor(getResources().getColor(
						R.color.baby_healthassess_record_question));
				holder.normal_state
						.setBackgroundResource(R.drawable.shape_baby_healthassess_record_question);
			} else {
				// Clearing the text and background is needed because a recycled row may still show
				// the badge of the record it displayed before.
				holder.normal_state.setText("");
				holder.normal_state.setBackgroundResource(0);
			}
			// Every row shows the same mc, taken from the first result rather than from the
			// record.
			holder.textView1.setText(mDataSrc.get(0).mc);
			holder.textView2.setText(mDataSrc.get(0).list.get(position).pgrq);
			// synld is passed through DateTools.formatMonthToYear before it is shown.
			holder.day_age.setText(DateTools.formatMonthToYear(mDataSrc.get(0).list.get(position).synld));
			return convertView;
		}

	}
	
	class ChildHolder {
		TextView textView1;
		TextView textView2;
		View line1;
		View line2;
		TextView normal_state;
		TextView day_age;
	}
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and can update the list
	 * and the dialog.
	 */
	class BabyHealthAssessTC_Handler extends Handler {

		private BabyHealthAssessTCRecordActivity m_Activity;

		public BabyHealthAssessTC_Handler(BabyHealthAssessTCRecordActivity babyHealthAssessTCRecordActivity) {
			this.m_Activity = babyHealthAssessTCRecordActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (m_Activity.destroyed) {
				return;
			}

			BabyHealthAssessHistoryRecordRspBean rspBean = null;
			switch (msg.what) {
				case ADD_ITEM_TO_LIST: {

					/*** 简单的数据加载 **/
					mDataSrc.clear();
					rspBean = (BabyHealthAssessHistoryRecordRspBean) msg.obj;
					
					mDataSrc.addAll(rspBean.results);
					adapter.notifyDataSetChanged();
					
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
					break;
				case RELASH_FAIL: {
					ToastUtil.showToast(m_Activity, R.string.obtain_data_fail);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Runs on the worker thread started in onCreate and reports back only through
	 * m_Activity.handler.
	 */
	class DownloadThreadRunable implements Runnable {
		BabyHealthAssessTCRecordActivity m_Activity;

		public DownloadThreadRunable(BabyHealthAssessTCRecordActivity babyHealthAssessTCRecordActivity) {
			this.m_Activity = babyHealthAssessTCRecordActivity;
		}

		@Override
		public void run() {
			SystemClock.sleep(500);
			// 生成获取分页数据的URL
			String page_query = String.format("bbpgb/pgbrecord?page=%d&per_page=%d",1, Constants.PAGE_SIZE);

			BabyHealthAssessHistoryRecordReBean m_BabyHealthAssessReBean = new BabyHealthAssessHistoryRecordReBean();
			// User id, token and baby id come from the global Constants.m_user_infor, so the user
			// must be signed in and a baby chosen before this screen opens.
			m_BabyHealthAssessReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
			m_BabyHealthAssessReBean.token = Constants.m_user_infor.m_userifor.gettoken();
			m_BabyHealthAssessReBean.bbid = Constants.m_user_infor.bbidForMainPage;
			if(pgbbh != null && !TextUtils.isEmpty(pgbbh)){
				m_BabyHealthAssessReBean.pgbbh = pgbbh;
			}
			// The reply is returned directly as a string, and a null reply is reported as
			// RELASH_FAIL.
			String result = m_Connection.postDataSerial(new RequestBean(
					m_BabyHealthAssessReBean.toJsonString(), this.getClass()
							.getName(), Constants.MARK_HEALTHASSESS_HISTORYRECORD), page_query);

			if (result == null) {
				m_Activity.handler.sendEmptyMessage(RELASH_FAIL);
			} else {
				BabyHealthAssessHistoryRecordRspBean ss = new BabyHealthAssessHistoryRecordRspBean();
				// A parse error sends RELASH_FAIL and returns at once, so only one message reaches
				// the handler.
				try {
					ss = BaseRspBean
							.fromJson(result, BabyHealthAssessHistoryRecordRspBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					m_Activity.handler.sendEmptyMessage(RELASH_FAIL);
					return;
				}

				if (ss == null) {
					m_Activity.handler.sendEmptyMessage(RELASH_FAIL);
				} else {
					// The first character of the code picks the branch. A code starting with '1'
					// is success; '0' falls out of the switch to RELASH_FAIL, and the exact code
					// "01" also calls tokenisInvalid first. Any other first character also ends in
					// RELASH_FAIL.
					char resultcode = ss.getcode().charAt(0);
					switch (resultcode) {
						case '1':// 成功。有数据
						{
							// A success code with no results is still treated as a failure.
							if (ss.results == null) {
								m_Activity.handler.sendEmptyMessage(RELASH_FAIL);
								return;
							} else {
								// obtainMessage takes a pooled Message already targeted at this
								// handler.
								Message msg = m_Activity.handler.obtainMessage();
								msg.what = ADD_ITEM_TO_LIST;
								msg.obj = ss;
								m_Activity.handler.sendMessage(msg);
								return;
							}
						}
						case '0':// 失败。无数据。
						{
							if (ss.getcode().equals("01")) {
								tokenisInvalid();
							}
						}
					}
					m_Activity.handler.sendEmptyMessage(RELASH_FAIL);
				}// if (ss == null)-else
			}// if (result == null)-else

		}
	}
}
