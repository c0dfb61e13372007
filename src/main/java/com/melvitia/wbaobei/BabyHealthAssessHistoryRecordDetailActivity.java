/*
 * Shows the item-by-item detail of one baby health assessment record, and on request a result
 * dialog for that record. onCreate takes the record summary from the launching Intent, shows a
 * loading dialog and starts DownloadThreadRunable on a new thread. That thread posts the record id
 * with the user's id and token, parses the reply and reports to BabyVaccineList_Handler with
 * ADD_ITEM_TO_LIST or RELASH_FAIL. The handler refills mData, refreshes GoogleCardsAdapter and
 * closes the loading dialog. The result button builds a dialog whose layout depends on the
 * record's jg flag and on its ycbh and pgbbh values, and that dialog can open
 * HealthAssessDetailActivity.
 */
package com.melvitia.wbaobei;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyHealthAssessHistoryRecordDetailRspBean;
import com.melvitia.comm.bean.BabyHealthAssessHistoryRecordReBean;
import com.melvitia.comm.bean.BabyHealthAssessHistoryRecordRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.BaseFragmentActivity;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyHealthAssessHistoryRecordDetailActivity extends
		BaseFragmentActivity implements View.OnClickListener {
	private Connection m_Connection;
	private ListView listView;
	/**
	 * Rows shown by GoogleCardsAdapter; only the handler replaces them, after a successful load.
	 */
	private List<BabyHealthAssessHistoryRecordDetailRspBean.BabyHealthAssessHistoryRecordDetail> mData;
	/**
	 * Rebuilt on every result-button click with the record's remark as its single entry, and read
	 * by HealthAssesssAdapter.
	 */
	private List<String> mDialogItemData;
	private DownloadThreadRunable m_DownloadThreadRunable;
	private BabyVaccineList_Handler m_BabyVaccineList_Handler;
	private GoogleCardsAdapter mGoogleCardsAdapter;
	/**
	 * Message codes for BabyVaccineList_Handler; run() sends the literal 0, which matches
	 * ADD_ITEM_TO_LIST.
	 */
	public static final int ADD_ITEM_TO_LIST = 0;
	public static final int RELASH_FAIL = 1;
	private LoadingDialog dialog;
	/**
	 * Record summary from the calling screen: it supplies bbpgbid for the request and jg, ycbh,
	 * pgbbh and remark for the dialog, so the caller must pass it under the extra key read in
	 * onCreate.
	 */
	private BabyHealthAssessHistoryRecordRspBean.BabyHealthAssessHistoryRecordDetail mIntentData;
	public Button send_step_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyhealthassess_historydetail_list);
		mIntentData = (BabyHealthAssessHistoryRecordRspBean.BabyHealthAssessHistoryRecordDetail) getIntent()
				.getSerializableExtra("BABYHEALTHASSESSHISTORYRECORDACTIVITY");
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop
				.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop
				.findViewById(R.id.imgBtnBack);
		send_step_button = (Button) findViewById(R.id.send_step_button);
		send_step_button.setOnClickListener(this);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);

		// Runnable and handler are created before the thread starts at the end of onCreate,
		// because run() reaches the handler through m_Activity; the handler is built on the main
		// thread, so its messages are handled there.
		m_DownloadThreadRunable = new DownloadThreadRunable(this);
		m_BabyVaccineList_Handler = new BabyVaccineList_Handler(this);
		m_Connection = Connection.getConnection();

		dialog = new LoadingDialog(this);
		mData = new ArrayList<BabyHealthAssessHistoryRecordDetailRspBean.BabyHealthAssessHistoryRecordDetail>();
		txtViewcenter.setText("记录详情");
		listView = (ListView) findViewById(R.id.list_history_record);

		mGoogleCardsAdapter = new GoogleCardsAdapter(this);
		listView.setAdapter(mGoogleCardsAdapter);

		// The loading dialog is shown before the request starts, and each message the handler
		// receives dismisses it if it is still showing.
		dialog.show();
		new Thread(m_DownloadThreadRunable).start();
	}

	@Override
	public void onClick(View v) {
		View mView;
		int viewid = v.getId();
		switch (viewid) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.send_step_button:
			// jg equal to 1 picks the ok layouts and any other value picks the bad ones; within
			// each, the detail variant is used only when ycbh and pgbbh are both non-null and
			// non-empty. For example, jg 1 with an empty ycbh gives health_assess_diaolg_ok.
			if (mIntentData.jg == 1) {
				if (mIntentData.ycbh==null||mIntentData.pgbbh==null||TextUtils.isEmpty(mIntentData.ycbh)||TextUtils.isEmpty(mIntentData.pgbbh)) {
					mView = LayoutInflater.from(this).inflate(
							R.layout.health_assess_diaolg_ok, null);
				}else {
					mView = LayoutInflater.from(this).inflate(
							R.layout.health_assess_detail_diaolg_ok, null);
				}
			} else {
				if (mIntentData.ycbh==null||mIntentData.pgbbh==null||TextUtils.isEmpty(mIntentData.ycbh)||TextUtils.isEmpty(mIntentData.pgbbh)) {
					mView = LayoutInflater.from(this).inflate(
							R.layout.health_assess_diaolg_bad, null);
				}else {
					mView = LayoutInflater.from(this).inflate(
							R.layout.health_assess_detail_diaolg_bad, null);
				}
			}

			// Each of the four layouts must contain imageview_pic_sure and health_assess_listview,
			// since both are looked up whichever layout was inflated.
			TextView imageview_pic_sure = (TextView) mView
					.findViewById(R.id.imageview_pic_sure);
			TextView imageview_pic_detail;
			ListView listview = (ListView) mView
					.findViewById(R.id.health_assess_listview);
			// A new list per click means the dialog shows only this record's remark; the adapter
			// reads the field each time it binds a row.
			mDialogItemData = new ArrayList<String>();
			mDialogItemData.add(mIntentData.remark);

			HealthAssesssAdapter adapter = new HealthAssesssAdapter();
			listview.setAdapter(adapter);

			CostomMyDialog myDialog = new CostomMyDialog(this);
			// This local dialog shadows the LoadingDialog field, and the listeners below dismiss
			// this result dialog, not the loading one.
			final Dialog dialog = myDialog.dialogFunctionOfGuiding(mView);

			// The detail link is wired only when both ycbh and pgbbh are non-empty. Both results
			// pick the detail layout under the same condition, so its link is always wired.
			if (!TextUtils.isEmpty(mIntentData.ycbh)
					&& !TextUtils.isEmpty(mIntentData.pgbbh)) {
				imageview_pic_detail = (TextView) mView
						.findViewById(R.id.imageview_pic_detail);
				imageview_pic_detail
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The result dialog is dismissed and this screen finished before
								// the detail screen starts, so this activity is removed from the
								// back stack.
								dialog.dismiss();
								finish();
								if (!TextUtils.isEmpty(mIntentData.ycbh)
										&& !TextUtils
												.isEmpty(mIntentData.pgbbh)) {
									Intent intent = new Intent(
											BabyHealthAssessHistoryRecordDetailActivity.this,
											HealthAssessDetailActivity.class);
									intent.putExtra("HEATLTHASSESSDETAILYCBH",
											mIntentData.ycbh);
									intent.putExtra("HEATLTHASSESSDETAILPGBBH",
											mIntentData.pgbbh);
									startActivity(intent);
								}
							}
						});
			}
			imageview_pic_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}
	}

	class GoogleCardsAdapter extends BaseAdapter {

		private BabyHealthAssessHistoryRecordDetailActivity mContext;

		public GoogleCardsAdapter(
				BabyHealthAssessHistoryRecordDetailActivity context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Returns 0 when the list is null; mData is created in onCreate before the adapter is
			// attached.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder viewHolder = null;

			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listviews_assess_result_item, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.assess_result_1 = (TextView) view
						.findViewById(R.id.assess_result_1);
				viewHolder.assess_result_2 = (TextView) view
						.findViewById(R.id.assess_result_2);
				viewHolder.assess_result_3 = (TextView) view
						.findViewById(R.id.assess_result_3);
				viewHolder.assess_result_item_line1 = view
						.findViewById(R.id.assess_result_item_line1);
				viewHolder.assess_result_item_line2 = view
						.findViewById(R.id.assess_result_item_line2);

				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Appending an empty string turns mxxh into a String, so setText shows it as text.
			viewHolder.assess_result_1.setText(mData.get(position).mxxh + "");
			viewHolder.assess_result_2.setText(mData.get(position).nr);
			// Background and text colour are set on every bind, so recycled rows look the same as
			// newly inflated ones.
			viewHolder.assess_result_1.setBackgroundResource(R.drawable.shap_blue_pre);
			viewHolder.assess_result_1
					.setTextColor(getResources().getColor(R.color.white));
			viewHolder.assess_result_3.setText(mData.get(position).xxnr);

			// Only the last row shows line2 and hides line1. With 3 items, position 2 gets line2
			// and positions 0 and 1 get line1. Both views are set on every bind because a recycled
			// view keeps whatever state it had before.
			if (position == mData.size() - 1) {
				viewHolder.assess_result_item_line1.setVisibility(View.GONE);
				viewHolder.assess_result_item_line2.setVisibility(View.VISIBLE);
			} else {
				viewHolder.assess_result_item_line1.setVisibility(View.VISIBLE);
				viewHolder.assess_result_item_line2.setVisibility(View.GONE);
			}
			return view;
		}

		private class ViewHolder {
			public TextView assess_result_1;
			public TextView assess_result_2;
			public TextView assess_result_3;
			View assess_result_item_line1;
			View assess_result_item_line2;
		}
	}

	class DownloadThreadRunable implements Runnable {
		BabyHealthAssessHistoryRecordDetailActivity m_Activity;

		public DownloadThreadRunable(
				BabyHealthAssessHistoryRecordDetailActivity context) {
			m_Activity = context;
		}

		@Override
		public void run() {

			// The 500 ms wait runs on the worker thread, so it does not block the UI.
			SystemClock.sleep(500);
			String page_query = "bbpgb/bbpgbxq";
			BabyHealthAssessHistoryRecordReBean m_BabyHealthAssessReBean = new BabyHealthAssessHistoryRecordReBean();
			// The request carries the user's id and token from Constants.m_user_infor, and bbpgbid
			// selects which record's detail the server returns.
			m_BabyHealthAssessReBean.yhid = Constants.m_user_infor.m_userifor
					.getyhid();
			
			m_BabyHealthAssessReBean.token = Constants.m_user_infor.m_userifor
					.gettoken();
			m_BabyHealthAssessReBean.bbpgbid = mIntentData.bbpgbid;

			// postDataSerial blocks this worker thread; a null reply is treated as a failed load.
			String result = m_Connection.postDataSerial(new RequestBean(
					m_BabyHealthAssessReBean.toJsonString(), getClass()
							.getName(), Constants.MARK_HEALTHASSESS_HISTORYRECORD_DETAIL),
					page_query);
			if (result == null) {
				m_Activity.m_BabyVaccineList_Handler
						.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			BabyHealthAssessHistoryRecordDetailRspBean ss = new BabyHealthAssessHistoryRecordDetailRspBean();
			try {
				ss = BaseRspBean.fromJson(
						result,
						BabyHealthAssessHistoryRecordDetailRspBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				m_Activity.m_BabyVaccineList_Handler
						.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			if (ss == null) {
				m_Activity.m_BabyVaccineList_Handler
						.sendEmptyMessage(RELASH_FAIL);
				return;

			}
			// The first character of the code picks the branch: '1' means success, '0' means
			// failure, and a code of "01" also calls tokenisInvalid before the failure message is
			// sent. Any other character falls through to the failure message.
			char resultcode = ss.getcode().charAt(0);
			switch (resultcode) {
			case '1':
				if (ss.results == null) {
					m_Activity.m_BabyVaccineList_Handler
							.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				Message msg = m_Activity.m_BabyVaccineList_Handler
						.obtainMessage();
				// The what value 0 is ADD_ITEM_TO_LIST, and obj carries the parsed bean so the
				// handler can read its results on the main thread.
				msg.what = 0;
				msg.obj = ss;
				m_Activity.m_BabyVaccineList_Handler.sendMessage(msg);
				return;
			case '0':
				if (ss.getcode().equals("01")) {
					tokenisInvalid();
				}
				break;
			}
			// Reached for codes starting with '0' and for unrecognised codes.
			m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
		}
	}

	class BabyVaccineList_Handler extends Handler {
		BabyHealthAssessHistoryRecordDetailActivity context;

		public BabyVaccineList_Handler(
				BabyHealthAssessHistoryRecordDetailActivity m_BabyHealthAssessCurrentActivity) {
			context = m_BabyHealthAssessCurrentActivity;
		}

		/**
		 * ADD_ITEM_TO_LIST clears mData before adding the new results, so a repeated load never
		 * duplicates rows. notifyDataSetChanged is called after the list changes, on the same
		 * thread.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ADD_ITEM_TO_LIST:
				mData.clear();
				BabyHealthAssessHistoryRecordDetailRspBean ss = (BabyHealthAssessHistoryRecordDetailRspBean) msg.obj;
				mData.addAll(ss.results);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				mGoogleCardsAdapter.notifyDataSetChanged();
				break;
			case RELASH_FAIL:
				// On failure, a toast is shown and the loading dialog is closed; mData and the
				// list are left as they were.
				ToastUtil
						.showToast(
								context,
								R.string.obtain_data_fail);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * Adapter for the result dialog's list, which has one row per entry of mDialogItemData.
	 * onClick fills that list before it sets this adapter on the dialog's ListView.
	 */
	class HealthAssesssAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDialogItemData.size();
		}

		@Override
		public Object getItem(int position) {
			return mDialogItemData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DialogItmeHolder dialogItmeHolder = null;

			if (convertView == null) {
				dialogItmeHolder = new DialogItmeHolder();

				// Inflated without a parent, and the holder is attached with setTag so recycled
				// views skip the findViewById lookup.
				convertView = View
						.inflate(
								BabyHealthAssessHistoryRecordDetailActivity.this,
								R.layout.listviews_assess_result_dialog_item,
								null);

				dialogItmeHolder.resultDialog2 = (TextView) convertView
						.findViewById(R.id.assess_result_dialog_2);

				convertView.setTag(dialogItmeHolder);
			} else {
				dialogItmeHolder = (DialogItmeHolder) convertView.getTag();
			}
			dialogItmeHolder.resultDialog2.setText(mDialogItemData
					.get(position));

			return convertView;
		}

	}

	/**
	 * Holds the TextView lookups for a dialog row, cached on the row view through setTag.
	 */
	class DialogItmeHolder {
		TextView resultDialog1;
		TextView resultDialog2;
	}
}
