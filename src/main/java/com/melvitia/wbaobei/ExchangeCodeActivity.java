/*
 * Lets the user redeem a code for assessment packages and browse the packages already redeemed in
 * a pull-to-refresh expandable list. Redeeming takes three requests in order: checkExchangeCode
 * validates the code; its success result leads to a confirmation step, direct for a single baby or
 * through a baby picker otherwise; then sendExchangeCode binds the code to the chosen baby. A
 * successful exchange shows the new package contents and reloads the list from page 1. Loading the
 * list runs DownloadThreadRunable on a fresh background thread, which reports through
 * ExchangeCodeHandler messages so that mDataSrcs changes only on the main thread.
 * page_loade_number and isfinish are shared by the refresh listener, the runnable and the handler.
 * Tapping a package item requests its details, checks the current baby's age against the item's
 * range, then opens HealthAssessMainActivity.
 */
package com.melvitia.wbaobei;

import static com.melvitia.comm.Constants.m_user_infor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyHealthAssessListRspBean.HealthAssess;
import com.melvitia.comm.bean.BabyHealthAssessReBean;
import com.melvitia.comm.bean.BabyHealthAssessTCRspBean;
import com.melvitia.comm.bean.BabyHealthAssessTCRspBean.BabyHealthAssessTC;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.ExchangeCodeRSpBean;
import com.melvitia.comm.bean.ExchangeCodeSendReBean;
import com.melvitia.comm.bean.ExchangeCodeTCRSpBean;
import com.melvitia.comm.bean.ExchangeCodeTCRSpBean.ExchangeCodeDetailsRSpBean;
import com.melvitia.comm.bean.LoginRspBean.BabyDetails;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.ListViewForScrollView;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshExpandableListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.melvitia.wbaobei.util.DateTools;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ExchangeCodeActivity extends NetCommonActivity implements OnClickListener {
	private EditText exchange_code_et;
	private TextView exchange_now;
	private String exchange_code_str;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private Dialog costom_dialog;
	private Dialog costom_tc_dialog;
	private ExpandableListView listview;
	private MyListViewAdapter adapter;
	private DialogAdapter dialog_adapter;
	private Connection m_Connection;
	/**
	 * Redeemed packages in server order. Group position g of the list maps to mDataSrcs.get(g -
	 * 1), because group 0 is a header row; it is cleared and filled only in ExchangeCodeHandler.
	 */
	private List<ExchangeCodeDetailsRSpBean> mDataSrcs;
	/**
	 * One-based page the next download requests. Pull-down and a successful exchange reset it to
	 * 1, pull-up raises it, and a short or failed page steps it back.
	 */
	private int page_loade_number = 1;
	/**
	 * Set by the download thread when a page returns fewer than 10 packages; pull-up then stops
	 * requesting more pages.
	 */
	private boolean isfinish = false;
	/**
	 * Message codes sent from DownloadThreadRunable to ExchangeCodeHandler: replace the list,
	 * report a failure, or append a later page.
	 */
	public static final int ADD_ITEM_TO_LIST = 0;
	public static final int RELASH_FAIL = 1;
	public static final int MORE_ITEM_TO_LIST_FINISH = 2;
	private ExchangeCodeHandler mHandler;
	private DownloadThreadRunable m_DownloadThreadRunable;
	private DialogTCAdapter dialog_tc_adapter;
	LoadingDialog dialog;

	/**
	 * Index into the user's bbList of the baby the code will be bound to. It starts at 0,
	 * showPopWindow resets it to 0, and picker row clicks change it through mCheckChange.
	 */
	private int selectBabyIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangecode);
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop
				.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop
				.findViewById(R.id.imgBtnBack);
		Button buttonRight = (Button) relativeLayoutTop
				.findViewById(R.id.buttonRight);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.INVISIBLE);
		imgBtnBack.setOnClickListener(this);
		txtViewcenter.setText("兑换码");
		exchange_code_et = (EditText) findViewById(R.id.exchange_code_et);
		exchange_now = (TextView) findViewById(R.id.exchange_now);
		exchange_now.setOnClickListener(this);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.exchangecode_listview);
		PullToRefreshChangeFontAddDate.PullToRefreshChangeExpandableListView(mPullToRefreshExpandableListView);
		mPullToRefreshExpandableListView
				.setOnRefreshListener(new MyExchangeCodeListener());
		listview = mPullToRefreshExpandableListView.getRefreshableView();
		listview.setGroupIndicator(null);
		mDataSrcs = new ArrayList<ExchangeCodeDetailsRSpBean>();
		m_Connection = Connection.getConnection();
		adapter = new MyListViewAdapter(this);
		listview.setAdapter(adapter);
		// Only groups 1 and above have children, since the header group reports none, so
		// groupPosition - 1 is a valid data index here.
		listview.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ExchangeCodeDetailsRSpBean temp = mDataSrcs.get(groupPosition - 1);
				BabyHealthAssessReBean bean = new BabyHealthAssessReBean();
				bean.yhid = m_user_infor.m_userifor.getyhid();
				bean.token = m_user_infor.m_userifor.gettoken();
				bean.bbid = temp.bbid;
				// The details request names the tapped item by its pgbbh together with the
				// package's bbid and kh; the reply comes back to netResultSuccess under
				// MARK_HEALTHASSESS_TC.
				bean.pgbbh = temp.zdlist.get(childPosition).pgbbh;
				bean.kh = temp.kh;
				setMethod("https://app.babycare.example/babycare/bbpgb/tc");
				PostData(new RequestBean(bean.toJsonString(), getClass().getName(), Constants.MARK_HEALTHASSESS_TC));
				// Returning false leaves the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});
		// One runnable instance is reused for every load, and each load starts a new Thread around
		// it.
		m_DownloadThreadRunable = new DownloadThreadRunable(this);
		mHandler = new ExchangeCodeHandler(this);
		// The loading dialog is dismissed by each ExchangeCodeHandler message and by each network
		// result callback.
		dialog = new LoadingDialog(this);
		dialog.show();
		new Thread(m_DownloadThreadRunable).start();
	}


	/**
	 * IsSubmit is true when the baby's age fits the item's range and false when the user chose to
	 * go on after the out-of-range warning.
	 */
	public void sendIntent(boolean IsSubmit, HealthAssess healthAssess){
		Intent intent = new Intent(this,HealthAssessMainActivity.class);
		intent.putExtra("SEND_ADD_BABY_VACCINE_ISSUBMIT", IsSubmit);
		intent.putExtra("SEND_ADD_BABY_VACCINE", healthAssess);
		startActivity(intent);
	}
	
	/*
	 * 兑换码
	 */
	public void sendExchangeCode(String exchange_code) {
		// Unlike the check request, the exchange request carries the bbid of the baby at
		// selectBabyIndex, which binds the code to that baby.
		ExchangeCodeSendReBean codeSend = new ExchangeCodeSendReBean();
		codeSend.bbid = m_user_infor.m_userifor.bbList.get(selectBabyIndex).bbid;
		codeSend.yhid = m_user_infor.m_userifor.getyhid();
		codeSend.token = m_user_infor.m_userifor.gettoken();
		codeSend.kh = exchange_code;
		// The loading dialog shown here is dismissed at the start of whichever result callback
		// runs.
		dialog.show();
		setMethod("https://app.babycare.example/babycare/ggk/ggkdh");
		PostData(new RequestBean(codeSend.toJsonString(), getClass().getName(),
				Constants.MARK_EXCHANGE_CODE));
	}

	/*
	 * 兑换码
	 */
	@Override
	public void netResultSuccess(String result, int code) {
		// Every result, whatever its mark, first closes the loading dialog and is passed on to the
		// parent class at the end.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// After a successful exchange the input is cleared, the package contents are shown in a
		// dialog, and the list reloads from page 1 so the new package appears.
		if (code == Constants.MARK_EXCHANGE_CODE) {
			ToastUtil.showToast(this, "兑换成功");
			exchange_code_et.setText("");
			showSuccessTC(result);
			page_loade_number = 1;
			new Thread(m_DownloadThreadRunable).start();
		}
		/** 兑换码校验结果 */
		else if (code == Constants.MARK_EXCHANGE_CODE_CHECK) {
			// With exactly one baby there is nothing to pick, so the confirmation uses the current
			// selectBabyIndex directly; otherwise the picker dialog comes first.
			if (Constants.m_user_infor.m_userifor.bbList.size() == 1) {
				ExchangeCode_Sure();
			} else {
				showPopWindow();
			}
		}
		/** 兑换码 套餐详情结果 */
		else if (code == Constants.MARK_HEALTHASSESS_TC) {
			BabyHealthAssessTCRspBean ss = new BabyHealthAssessTCRspBean();
			try {
				ss = BaseRspBean.fromJson(result,
						BabyHealthAssessTCRspBean.class);
			} catch (Exception e) {
				ToastUtil.showToast(this, R.string.obtain_data_fail);
				return;
			}
			
			// Only the first result and the first entry of its zdlist are used to build the
			// HealthAssess passed on.
			if(ss != null && ss.results!=null){
				boolean tempState = false;
				final HealthAssess healthAssess = new HealthAssess();
				BabyHealthAssessTC tempBean = ss.results.get(0);
				healthAssess.synld = tempBean.zdlist.get(0).synld;
				healthAssess.mc = tempBean.zdlist.get(0).mc;
				healthAssess.mf = tempBean.zdlist.get(0).mf;
				healthAssess.pgbbh = tempBean.zdlist.get(0).pgbbh;
				healthAssess.jsdz = tempBean.zdlist.get(0).jsdz;
				healthAssess.zt = tempBean.zdlist.get(0).zt;
				healthAssess.yl = ""+tempBean.zdlist.get(0).yl;
				healthAssess.kh = tempBean.kh;
				
				// Looks for the baby whose bbid equals bbidForMainPage and tests its yl months
				// against the inclusive "low-high" range in synld. Example: synld "6-12" with yl
				// "8" gives 6 > 8 false and 12 < 8 false, so tempState becomes true; yl "13" fails
				// 12 < 13, the loop moves on, and tempState stays false.
				int i = 0;
				List<BabyDetails> bbList = Constants.m_user_infor.m_userifor.bbList;
				while(i < bbList.size()){
					if( bbList.get(i).bbid == Constants.m_user_infor.bbidForMainPage) {
						int monthDiff = Integer.valueOf(tempBean.zdlist.get(0).yl);
						String []synldDate = tempBean.zdlist.get(0).synld.split("-");
						if (Integer.valueOf(synldDate[0]) > monthDiff || Integer.valueOf(synldDate[1]) < monthDiff){
							i++;
							continue;
						}
						tempState = true;
						break;
					}
					i++;
				}
				// In range, the assessment opens at once; otherwise a warning dialog appears,
				// where confirming opens it with IsSubmit false and the other button only closes
				// the dialog.
				if(tempState){
					sendIntent(true, healthAssess);
				}else{
					new AlertDialog.Builder(this).setTitle("提示").setMessage("该宝贝不在该评测年龄段内,不建议评测")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sendIntent(false, healthAssess);
								}
							}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			}
		}
		super.netResultSuccess(result, code);
	}

	/*
	 * 兑换码
	 */
	@Override
	public void netResultFailedShow(String result, int code) {
		// Both failure callbacks clear the typed code as well as the loading dialog, so the user
		// must enter it again.
		exchange_code_et.setText("");
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.netResultFailedShow(result, code);
	}

	/*
	 * 兑换码
	 */
	@Override
	public void netResultFailedNotShow(String result, int code) {
		exchange_code_et.setText("");
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.netResultFailedNotShow(result, code);
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;

		case R.id.exchange_now:
			// The raw text is stored in exchange_code_str for the later confirmation step, which
			// trims it. The emptiness check runs before trimming, so a code of only spaces is
			// still sent for checking.
			exchange_code_str = exchange_code_et.getText().toString();
			if (TextUtils.isEmpty(exchange_code_str)) {
				ToastUtil.showToast(this, "请输入兑换码");
			} else {
				checkExchangeCode(exchange_code_str);
			}
			break;
		// Picker confirm: close the picker, then ask for final confirmation naming the selected
		// baby.
		case R.id.exchange_code_dialog_text1:
			costom_dialog.dismiss();
			ExchangeCode_Sure();
			break;
		// Picker cancel: close the picker and drop the typed code.
		case R.id.exchange_code_dialog_text2:
			costom_dialog.dismiss();
			exchange_code_et.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * Final confirmation naming the baby at selectBabyIndex. Only the positive button sends the
	 * exchange request; the negative one simply closes the dialog.
	 */
	private void ExchangeCode_Sure() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您是否确认选择("+Constants.m_user_infor.m_userifor.bbList.get(selectBabyIndex).mc+")使用当前套餐")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendExchangeCode(exchange_code_str.trim());
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	/**
	 * Parses the exchange response and shows it in a dialog: the title from xsbt, and the package
	 * items listed through DialogTCAdapter. A tap anywhere on the popup view closes it.
	 */
	public void showSuccessTC(String result){
		ExchangeCodeRSpBean ss = BaseRspBean.fromJson(result,
				ExchangeCodeRSpBean.class);
		View popView = View.inflate(this, R.layout.exchange_code_tc_success, null);
		CostomMyDialog myDialog = new CostomMyDialog(this);
		costom_tc_dialog = myDialog.dialogFunctionOfGuiding(popView);
		TextView dialog_text1 = (TextView) popView.findViewById(R.id.exchange_code_dialog_text);
		// The concatenation turns a null xsbt into the text "null" rather than throwing.
		dialog_text1.setText(""+ss.xsbt);
		//点击事件设置
		popView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (costom_tc_dialog.isShowing()) {
					costom_tc_dialog.dismiss();
				}
			}
		});

		ListViewForScrollView listview = (ListViewForScrollView) popView.findViewById(R.id.exchange_code_tc_listview);
		dialog_tc_adapter = new DialogTCAdapter(ss);
		listview.setAdapter(dialog_tc_adapter);
	}
	
	/**
	 * Builds the baby picker. Resetting selectBabyIndex to 0 matches the new DialogAdapter's
	 * initial selectID of 0, so the highlighted row and the index sent agree until the user taps
	 * another row.
	 */
	public void showPopWindow(){
		View popView = View.inflate(this, R.layout.exchange_code_popwindow, null);
		CostomMyDialog myDialog = new CostomMyDialog(this);
		costom_dialog = myDialog.dialogFunctionOfGuiding(popView);
		TextView dialog_text1 = (TextView) popView.findViewById(R.id.exchange_code_dialog_text1);
		TextView dialog_text2 = (TextView) popView.findViewById(R.id.exchange_code_dialog_text2);
		ListView listview = (ListView) popView.findViewById(R.id.exchange_code_listview);
		dialog_adapter = new DialogAdapter();
		selectBabyIndex = 0;
		listview.setAdapter(dialog_adapter);
		
		// Replaces any earlier listener; row clicks report through it to update selectBabyIndex.
		setOncheckChanged(new OnMyCheckChangedListener() {
			
			@Override
			public void setSelectID(int selectID) {
				selectBabyIndex = selectID;
			}
		});

		dialog_text1.setOnClickListener(this);
		dialog_text2.setOnClickListener(this);
	}

	/**
	 * Validates the code without naming a baby; the reply arrives under MARK_EXCHANGE_CODE_CHECK
	 * and leads to the confirmation step.
	 */
	public void checkExchangeCode(String exchange_code) {
		ExchangeCodeSendReBean codeSend = new ExchangeCodeSendReBean();
		codeSend.yhid = m_user_infor.m_userifor.getyhid();
		codeSend.token = m_user_infor.m_userifor.gettoken();
		codeSend.kh = exchange_code;
		setMethod("https://app.babycare.example/babycare/ggk/check");
		PostData(new RequestBean(codeSend.toJsonString(), getClass().getName(),
				Constants.MARK_EXCHANGE_CODE_CHECK));
	}

	/*
	 * 监听回调接口
	 */
	public interface OnMyCheckChangedListener {
		void setSelectID(int selectID);
	}

	/**
	 * Single listener slot filled by setOncheckChanged; DialogAdapter rows call it only when it is
	 * non-null.
	 */
	private OnMyCheckChangedListener mCheckChange;

	/*
	 * 保存监听接口
	 */
	public void setOncheckChanged(OnMyCheckChangedListener l) {
		mCheckChange = l;
	}

	/**
	 * Lists the user's babies in bbList order, one row each, and highlights the row at selectID.
	 */
	class DialogAdapter extends BaseAdapter {
		private int selectID = 0;

		@Override
		public int getCount() {
			// With no user info the picker is empty rather than failing.
			return m_user_infor.m_userifor == null ? 0
					: m_user_infor.m_userifor.bbList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_user_infor.m_userifor == null ? null
					: m_user_infor.m_userifor.bbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = View.inflate(ExchangeCodeActivity.this,
						R.layout.item_exchangecode_child_info, null);
				holder.childname = (TextView) convertView
						.findViewById(R.id.tv_childname);
				holder.cbCheckBox = (ImageView) convertView
						.findViewById(R.id.cbCheckBox);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			
			if(selectID == position){
				holder.cbCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_pressed));
			}else{
				holder.cbCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_normal));
			}
			
			holder.childname.setText(Constants.m_user_infor.m_userifor.bbList
					.get(position).mc);
			
			// A row click reports the position to the activity, moves the highlight, and redraws
			// through the dialog_adapter field, which is the adapter made by the latest
			// showPopWindow call.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCheckChange != null) {
						mCheckChange.setSelectID(position);
					}
					setSelectID(position);
					dialog_adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public void setSelectID(int position) {
			this.selectID = position;
		}
	}

	class ChildViewHolder {
		ImageView cbCheckBox;
		TextView childname;
	}

	/**
	 * Group 0 is a header row; groups 1..n show mDataSrcs entries 0..n-1, and each group's
	 * children are its zdlist items. The constructor argument is ignored.
	 */
	class MyListViewAdapter extends BaseExpandableListAdapter {

		private final int EXCHANGE_CODE_GROUPTYPE_1 = 0;
		private final int EXCHANGE_CODE_GROUPTYPE_2 = 1;

		public MyListViewAdapter(ExchangeCodeActivity exchangeCodeActivity) {
		}

		@Override
		public int getGroupCount() {
			// The extra 1 is the header, so an empty list still reports one group.
			return mDataSrcs == null ? 0 : mDataSrcs.size() + 1;
		}

		@Override
		public int getGroupType(int groupPosition) {
			// Two group view types keep a recycled header view from being reused for a package row
			// and the reverse.
			return groupPosition == 0 ? EXCHANGE_CODE_GROUPTYPE_1
					: EXCHANGE_CODE_GROUPTYPE_2;
		}

		@Override
		public int getGroupTypeCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// group 0 is the header row and has no children
			return groupPosition == 0 || mDataSrcs == null || mDataSrcs.size() == 0
					|| mDataSrcs.get(groupPosition - 1).zdlist == null ? 0
					: mDataSrcs.get(groupPosition - 1).zdlist.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mDataSrcs == null || groupPosition == 0 ? null : mDataSrcs.get(groupPosition - 1);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Like the other data lookups, this relies on groupPosition being at least 1.
			return mDataSrcs == null
					|| mDataSrcs.get(groupPosition - 1).zdlist.get(childPosition) == null ? null
					: mDataSrcs.get(groupPosition - 1).zdlist.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Only package rows get a GroupHolder tag. A recycled header view yields a null
			// holder, which the header branch never touches.
			int temp = getGroupType(groupPosition);
			GroupHolder holder = null;

			if (convertView == null) {
				holder = new GroupHolder();
				if (temp == EXCHANGE_CODE_GROUPTYPE_1) {
					convertView = View.inflate(ExchangeCodeActivity.this,
							R.layout.item_babyhealthassess_tc_group_text, null);
				} else {
					convertView = View.inflate(ExchangeCodeActivity.this,
							R.layout.item_babyhealthassess_tc_group, null);
					holder.health_assess = (TextView) convertView
							.findViewById(R.id.health_assess_tc_group);
					holder.health_assess_tc_count = (TextView) convertView
							.findViewById(R.id.health_assess_tc_group_count);
					holder.group_right_arrow = (ImageView) convertView
							.findViewById(R.id.baby_imagebutton);
					holder.item_group_view = convertView
							.findViewById(R.id.item_healthassess_group_view);
					convertView.setTag(holder);
				}
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			if (temp != EXCHANGE_CODE_GROUPTYPE_1) {
				// Package rows show xsbt and hide the count. item_group_view is hidden on the
				// first package row (group 1) and shown on the rest. The arrow icon and text
				// colour follow the expanded state.
				holder.health_assess.setText(mDataSrcs.get(groupPosition - 1).xsbt);
				holder.health_assess_tc_count.setVisibility(View.GONE);
				if (groupPosition == 1) {
					holder.item_group_view.setVisibility(View.GONE);
				} else {
					holder.item_group_view.setVisibility(View.VISIBLE);
				}

				if (isExpanded) {
					holder.group_right_arrow
							.setImageResource(R.drawable.settings_icon_below);
					holder.health_assess.setTextColor(getResources().getColor(
							R.color.height_weigth_select_color));
				} else {
					holder.group_right_arrow
							.setImageResource(R.drawable.settings_icon_right);
					holder.health_assess.setTextColor(getResources().getColor(
							R.color.black));
				}
			} else {
				if (temp == EXCHANGE_CODE_GROUPTYPE_1) {
					// The header is shown only when at least one package is loaded.
					if (mDataSrcs.size() > 0) {
						convertView.setVisibility(View.VISIBLE);
					} else {
						convertView.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = View.inflate(ExchangeCodeActivity.this,
						R.layout.item_babyhealthassessfeilei_child, null);
				childHolder.textView1 = (TextView) convertView
						.findViewById(R.id.health_assess_child);
				childHolder.textView2 = (TextView) convertView
						.findViewById(R.id.health_assess_child_day_text);
				childHolder.lineview1 = convertView
						.findViewById(R.id.health_assess_child_footer_line);
				childHolder.lineview2 = convertView
						.findViewById(R.id.health_assess_child_footer_line2);
				childHolder.normal_state = (TextView) convertView
						.findViewById(R.id.health_assess_child_normal_state);
				childHolder.day_age = (TextView) convertView
						.findViewById(R.id.day_age);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}

			// The last child of a group shows lineview2 instead of lineview1. Example: with 3
			// items, child 2 gets lineview2 and children 0 and 1 get lineview1.
			if (childPosition == mDataSrcs.get(groupPosition - 1).zdlist.size() - 1) {
				childHolder.lineview1.setVisibility(View.GONE);
				childHolder.lineview2.setVisibility(View.VISIBLE);
			} else {
				childHolder.lineview1.setVisibility(View.VISIBLE);
				childHolder.lineview2.setVisibility(View.GONE);
			}

			childHolder.normal_state.setVisibility(View.INVISIBLE);
			// synld, a month range, is rendered through DateTools.formatMonthToYear; normal_state
			// stays hidden and day_age is not set.
			childHolder.textView2.setText(DateTools.formatMonthToYear(mDataSrcs.get(groupPosition - 1).zdlist.get(childPosition).synld));
			childHolder.textView1.setText(mDataSrcs.get(groupPosition - 1).zdlist.get(childPosition).mc);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the OnChildClickListener set in onCreate to receive
			// taps.
			return true;
		}

	}

	class ChildHolder {
		TextView textView1;
		TextView textView2;
		TextView normal_state;
		TextView day_age;
		View lineview1;
		View lineview2;
	}

	class GroupHolder {
		TextView health_assess;
		TextView health_assess_tc_count;
		ImageView group_right_arrow;
		View item_group_view;
	}

	/**
	 * Downloads one page of redeemed packages off the main thread and reports only through
	 * mHandler messages, never touching views or mDataSrcs itself.
	 */
	class DownloadThreadRunable implements Runnable {
		private Context mActivity;

		public DownloadThreadRunable(ExchangeCodeActivity exchangeCodeActivity) {
			mActivity = exchangeCodeActivity;
		}

		@Override
		public void run() {
			// Waits 500 ms, then makes a blocking postDataSerial call for page page_loade_number
			// with Constants.PAGE_SIZE items per page.
			SystemClock.sleep(500);
			ExchangeCodeSendReBean codeSend = new ExchangeCodeSendReBean();
			codeSend.yhid = m_user_infor.m_userifor.getyhid();
			codeSend.token = m_user_infor.m_userifor.gettoken();
			String result = m_Connection.postDataSerial(new RequestBean(
					codeSend.toJsonString(), getClass().getName(),
					Constants.MARK_EXCHANGE_CODE_TC), String.format("ggk/tclist?page=%d&per_page=%d", page_loade_number, Constants.PAGE_SIZE));
			// A null response, a parse failure or a null bean each end as RELASH_FAIL.
			if (result == null) {
				mHandler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			ExchangeCodeTCRSpBean ss;
			try {
				ss = BaseRspBean.fromJson(result, ExchangeCodeTCRSpBean.class);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			if (ss == null) {
				mHandler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			// The first character of the code decides the outcome: '1' is success, and every other
			// outcome falls through to RELASH_FAIL. The exact code "01" also calls tokenisInvalid
			// first.
			char resultcode = ss.getcode().charAt(0);
			switch (resultcode) {
			case '1':
				Message msg = null;
				if (ss.results == null) {// 判空效验
					mHandler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				msg = mHandler.obtainMessage();
				// Page 1 replaces the list; later pages append. In both cases fewer than 10
				// results sets isfinish. On later pages the counter also steps back. Example: page
				// 3 returns 4 items, so they are appended, page_loade_number returns to 2 and
				// isfinish becomes true.
				if (page_loade_number == 1) {
					msg.what = ADD_ITEM_TO_LIST;// 重新赋值
					if (ss.results.size() < 10) {
						isfinish = true;
					} else {
						isfinish = false;
					}
				} else {
					if (ss.results.size() < 10) {
						page_loade_number--;
						isfinish = true;
					} else {
						isfinish = false;
					}
					msg.what = MORE_ITEM_TO_LIST_FINISH;
				}
				msg.obj = ss;
				mHandler.sendMessage(msg);
				return;
			case '0':
				if ("01".equals(ss.getcode())) {
					tokenisInvalid();
				}
				break;
			default:
				break;
			}
			mHandler.sendEmptyMessage(RELASH_FAIL);
		}
	}

	/**
	 * Built in onCreate on the main thread, so these messages are handled there, where changing
	 * mDataSrcs and the views is allowed. Each case completes the pull refresh and dismisses the
	 * loading dialog.
	 */
	class ExchangeCodeHandler extends Handler {
		private Context mActivity;

		public ExchangeCodeHandler(ExchangeCodeActivity exchangeCodeActivity) {
			mActivity = exchangeCodeActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ExchangeCodeTCRSpBean code = null;
			switch (msg.what) {
			case ADD_ITEM_TO_LIST:
				mDataSrcs.clear();
				code = (ExchangeCodeTCRSpBean) msg.obj;
				mDataSrcs.addAll(code.results);
				adapter.notifyDataSetChanged();
				mPullToRefreshExpandableListView.onRefreshComplete();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case MORE_ITEM_TO_LIST_FINISH:
				code = (ExchangeCodeTCRSpBean) msg.obj;
				mDataSrcs.addAll(code.results);
				adapter.notifyDataSetChanged();
				mPullToRefreshExpandableListView.onRefreshComplete();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case RELASH_FAIL:
				// Undoes the pull-up increment so the failed page is requested again next time.
				// Example: page 3 fails, the counter returns to 2, and the next pull-up asks for 3
				// again. Page 1 is never decremented.
				if (page_loade_number > 1) {
					page_loade_number--;
				}
				ToastUtil.showToast(ExchangeCodeActivity.this,
						R.string.obtain_data_fail);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				mPullToRefreshExpandableListView.onRefreshComplete();
				break;
			}
		}
	}

	class MyExchangeCodeListener implements OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down always restarts at page 1, which the runnable answers with
			// ADD_ITEM_TO_LIST and the handler uses to replace the list.
			page_loade_number = 1;
			new Thread(m_DownloadThreadRunable).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Pull-up requests the next page only while isfinish is false; otherwise it stops the
			// refresh at once and shows a no-more-data toast.
			if (!isfinish) {
				page_loade_number++;
				new Thread(m_DownloadThreadRunable).start();
			} else {
				mPullToRefreshExpandableListView.onRefreshComplete();
				ToastUtil.showToast(ExchangeCodeActivity.this,
						R.string.data_no_more);
			}
		}

	}

	/**
	 * Lists the items of an exchange response in the success dialog: one row each showing the name
	 * and a label with the formatted age range.
	 */
	class DialogTCAdapter extends BaseAdapter{
		private ExchangeCodeRSpBean datas;
		
		public DialogTCAdapter(ExchangeCodeRSpBean ss){
			datas = ss;
		}

		@Override
		public int getCount() {
			// A null response bean gives an empty list; a non-null bean is expected to carry
			// non-null results.
			return datas == null ? 0 : datas.results.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null ? null : datas.results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(ExchangeCodeActivity.this, R.layout.item_exchange_code, null);
				holder.item_text1 = (TextView) convertView.findViewById(R.id.item_exchangecode_text1);
				holder.item_text2 = (TextView) convertView.findViewById(R.id.item_exchangecode_text2);
				holder.line1 = convertView.findViewById(R.id.lineview1);
				holder.line2 = convertView.findViewById(R.id.lineview2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Here the last row shows line1 and the others show line2, the opposite pairing from
			// getChildView's lineview1 and lineview2.
			if(position == datas.results.size()-1){
				holder.line1.setVisibility(View.VISIBLE);
				holder.line2.setVisibility(View.GONE);
			}else{
				holder.line1.setVisibility(View.GONE);
				holder.line2.setVisibility(View.VISIBLE);
			}
			
			holder.item_text1.setText(datas.results.get(position).mc);
			holder.item_text2.setText("年龄段 :"+DateTools.formatMonthToYear(datas.results.get(position).synld));
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView item_text1,item_text2;
		View line1,line2;
	}
}
