/*
 * Shows the signed-in user's babies in a swipeable gallery, a header for the centred baby, and a
 * six-tile feature grid whose taps lead to login, adding a baby, or a feature screen. Taps, the
 * header and the grid badges all depend on the login flag and baby list in Constants.m_user_infor.
 * When the gallery centres a baby, GalleryCenterChange stores its index and id there, and
 * onResume, the badges and the network request later read them. The autism tile runs
 * MyZBZAsyncTask, whose onPostExecute posts to Fragment1_Handler on the UI thread; the handler
 * checks the baby's age and opens the assessment screen. setUserVisibleHint drives a multi-step
 * guide whose progress is kept in the "IS_FUNCTION_OF_GUIDING" preferences.
 */
package com.melvitia.wbaobei.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyHealthAssessListRspBean;
import com.melvitia.comm.bean.BabyHealthAssessReBean;
import com.melvitia.comm.bean.BabyHealthAssessTCRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.ItemBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.wbaobei.AddBabyActivity;
import com.melvitia.wbaobei.BabyExaminationListActivity;
import com.melvitia.wbaobei.BabyHealthAssessListActivity;
import com.melvitia.wbaobei.BabyHealthRecordActivity;
import com.melvitia.wbaobei.BabyHeightAndWeightActivity;
import com.melvitia.wbaobei.BabyVaccineListActivity;
import com.melvitia.wbaobei.HealthAssessMainActivity;
import com.melvitia.wbaobei.LogInUserActivity;
import com.melvitia.wbaobei.MainActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.adapter.GalleryAdapter;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.CustomGallery;
import com.melvitia.wbaobei.custom.GridViewForScrollView;
import com.melvitia.wbaobei.custom.TextOnTopProgressbar;
import com.melvitia.wbaobei.listener.OnGalleryCenterChangeListener;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGalleryCenterChangeListener so the gallery can report which baby is centred;
 * onResume registers this fragment and onPause clears it.
 */
public class Fragment1 extends NetCommonFragment implements OnGalleryCenterChangeListener {
	View view;

	public CustomGallery mCustomGallery;
	public GalleryAdapter mAdapter;
	private ImageView logo_icon; // 对话框标志（未添加过宝贝时，显示这个标志）
	private TextView mBbname_text; // 宝贝名字
	private ImageView mBbvip_icon; // vip等级
	private TextOnTopProgressbar mExperience_progress; // 经验
	private LinearLayout experience_layout;

	/**
	 * Used both as the task parameter and as the handler's message code. doInBackground,
	 * onPostExecute and sendIntent compare against the literal 1, so this value must stay 1.
	 */
	private final int ZBZ_FRAGMENT1 = 1;
	private GridViewForScrollView gridView;
	private CheeseMyBaseAdapter adapter;
	private ArrayList<ItemBean> items;
	MainActivity activity;
	private MyZBZAsyncTask task;
	private Fragment1_Handler mFragment1_handler;
	boolean doonce = false;
	/**
	 * Handler message codes; they share numbers with the request codes below, but the two sets are
	 * only compared in separate places (handleMessage and onActivityResult).
	 */
	public static final int RELASH_FAIL = 3;
	public static final int RELASH_ROOT_FAIL = 4;

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	private int REQUEST_ISLOADING = 4;
	private int REQUEST_ADDBABY = 5;
	private int REQUEST_JKPGB = 6;

	private int REQUEST_TJ = 8;
	private int REQUEST_YM = 7;
	private int REQUEST_AUTISM_SCHOOL = 9;

	/**
	 * Order fixes the grid positions used by the click switch and by solidHintCountDatas (0
	 * assessment, 1 autism, 4 vaccine, 5 examination). resetData indexes this array up to
	 * itemTexts.length, so the string array may hold at most six entries.
	 */
	int[] itemIcons = {R.drawable.main_page_item_01, // 健康评估表
			R.drawable.main_page_item_02, // 自闭症
			R.drawable.main_page_item_07, // 成长记录
			R.drawable.main_page_item_06, // 身高和体重
			R.drawable.main_page_item_05, // 疫苗
			R.drawable.main_page_item_04 };// 体检


	/**
	 * grid各项的标记
	 */
	String[] itemMarks = { "1", "2", "4", "5", "6", "7" ,"8", "9", "10", "11","12","99","-2" };

	/**
	 * Assigned in setUserVisibleHint and getView, then read by the guide click handlers and
	 * sendIntent, so one of those must run before them.
	 */
	private SharedPreferences shared;

	public static String[] itemTexts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Must load before initGrid, because resetData walks this array.
		itemTexts = getResources().getStringArray(R.array.main_page_item_arry);

		// Inflate first, since initView and initGrid both look up children of view.
		view = inflater.inflate(R.layout.fragment_room1, container, false);
		initView();
		initGrid();
		return view;
	}



	/**
	 * Builds one tile per text, pairing text, mark and icon by index. Hint counts stay unset, so
	 * getView hides every badge until solidHintCountDatas fills them.
	 */
	private ArrayList<ItemBean> resetData(){
		ArrayList<ItemBean> items =  new ArrayList<ItemBean>();
		for (int i = 0; i < itemTexts.length; i++) {
			ItemBean bean = new ItemBean();
			bean.setItemText(itemTexts[i]);
			bean.setMark(itemMarks[i]);
			bean.setItemIcon(itemIcons[i]);
			bean.setGray(false);
			items.add(bean);
		}
		return items;
	}

	private void initGrid() {

		gridView = (GridViewForScrollView) view.findViewById(R.id.gridView);

		// Kept in a field because the adapter holds this same list, so later edits in
		// solidHintCountDatas show up after notifyDataSetChanged.
		items = resetData();

		adapter = new CheeseMyBaseAdapter(getActivity(), items);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent;
				// Gate order: not logged in goes to login; logged in with an empty baby list goes
				// to adding a baby. Only otherwise does the tapped position matter.
				if ((Constants.m_user_infor.islogin == false)) {// 没登录的时候
					intent = new Intent(getActivity(), LogInUserActivity.class);// 进入登录
					getActivity().startActivityForResult(intent,
							REQUEST_ISLOADING);
				} else if ((Constants.m_user_infor.islogin == true)
						&& Constants.m_user_infor.m_userifor.bbList.size() == 0) {// 登录进去没有添加宝贝的时候
					intent = new Intent(getActivity(), AddBabyActivity.class);// 进入添加宝贝
					getActivity().startActivityForResult(intent, REQUEST_ADDBABY);

					ToastUtil.showToast(getActivity(), "没有添加过宝贝，请先添加一个宝贝");
				} else {// 登录并且已经添加了宝贝
					switch (position) {
						case 0:// 健康评估表
							// 进入发现健康评估列表
							intent = new Intent(getActivity(),
									BabyHealthAssessListActivity.class);
							getActivity()
									.startActivityForResult(intent, REQUEST_JKPGB);
							break;
						case 1:// 自闭症评估
							// 发送"自闭症评测"请求
							task = new MyZBZAsyncTask();
							task.execute(ZBZ_FRAGMENT1);
							break;
						case 2://  成长日记
							intent = new Intent(getActivity(), BabyHealthRecordActivity.class);
							// Started from the fragment with request code 0. No branch of
							// onActivityResult matches 0, so returning from this screen changes
							// nothing here.
							startActivityForResult(intent, 0);
							break;
						case 3:// 身高和体重
							intent = new Intent(getActivity(),
									BabyHeightAndWeightActivity.class);
							// Started without a result, so no badge refresh follows.
							getActivity().startActivity(intent);
							break;

						case 4:// 疫苗
							intent = new Intent(getActivity(),
									BabyVaccineListActivity.class);
							getActivity().startActivityForResult(intent,
									REQUEST_YM);
							break;
						case 5:// 体检
							intent = new Intent(getActivity(),
									BabyExaminationListActivity.class);
							getActivity().startActivityForResult(intent,
									REQUEST_TJ);
							break;
						default:
							break;
					}
				}
			}
		});
	}

	@Override
	public void onResume() {

		// Registered here and cleared in onPause, so only a resumed fragment receives centre
		// changes.
		mCustomGallery.setOnItemCenterListener(this);

		if (mCustomGallery.isShown() == false) {
			mAdapter.notifyDataSetChanged();
		}
		// && binds tighter than ||, so this reads "not logged in, or logged in with no babies". In
		// both cases the header is hidden.
		if ((Constants.m_user_infor.islogin == false)
				|| (Constants.m_user_infor.islogin == true)
				&& Constants.m_user_infor.m_userifor.bbList.size() == 0) {// 没有登录时返回true，或登录并且没有添加宝贝的时候
			experience_layout.setVisibility(View.GONE);
		} else {
			// nowBabyIndex, set by GalleryCenterChange, must be a valid index into bbList here.
			mBbname_text
					.setText(Constants.m_user_infor.m_userifor.bbList.get(
							Constants.m_user_infor.nowBabyIndex).mc);
			mBbvip_icon.setImageResource(switchLevelImgRes(Constants.m_user_infor.m_userifor.bbList
					.get(Constants.m_user_infor.nowBabyIndex).jb));
			mExperience_progress.setFragment1Progress(
					Constants.m_user_infor.m_userifor.bbList
							.get(Constants.m_user_infor.nowBabyIndex).jy,
					Constants.m_user_infor.m_userifor.bbList
							.get(Constants.m_user_infor.nowBabyIndex).sx);
			experience_layout.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {

			// Step 0 shows the first guide. Step 3 shows the third guide only when
			// IS_FRAGMENT3_BABYMANAGEMENT is 2 and at least one baby exists. Other steps show
			// nothing here, and once the boolean is true no guide appears.
			shared = getSharedPreferences("IS_FUNCTION_OF_GUIDING");
			// 判断是否已经看过功能指引，首先判断是否走完第一页引导(步骤1对应是第一页引导即还没走完功能引导)
			boolean isOpenMainPager = shared.getBoolean(
					"IS_FUNCTION_OF_GUIDING", false);// 第一页引导：IS_FUNCTION_OF_GUIDING默认false，第二页，第三页引导：IS_FUNCTION_OF_GUIDING设置为true
			if (!isOpenMainPager) {//可进入引导
				int mainPagerStep = shared.getInt("IS_FUNCTION_OF_GUIDING_STEP",
						0);// 判断步骤1

				if (mainPagerStep == 0) {// 先走掉第一页引导 0代表未进行引导，1代表已走过
					dialogFunctionOfGuiding_PersonalCenter();// 第一页引导动画
				} else if (mainPagerStep == 3) {// IS_FUNCTION_OF_GUIDING_STEP==3
					// 如果走完第一页引导和第二页引导又没看第三页引导，且点到了宝宝评估界面，即直接去走第三页引导
					if (Constants.IS_FRAGMENT3_BABYMANAGEMENT == 2
							&& Constants.m_user_infor.m_userifor.bbList.size() > 0) {
						dialogFunctionOfBabyAssessment();// 第三页引导动画
					}
				}
			}

		}
	}

	@Override
	public void onPause() {
		mCustomGallery.setOnItemCenterListener(null);
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	public void initView() {
		mCustomGallery = (CustomGallery) view.findViewById(R.id.id_gallery);
		mAdapter = new GalleryAdapter(getActivity());
		mCustomGallery.setAdapter(mAdapter);

		logo_icon = (ImageView) view.findViewById(R.id.room1_head_logo_icon);
		mBbname_text = (TextView) view
				.findViewById(R.id.main_home_bbname_text);
		mBbvip_icon = (ImageView) view
				.findViewById(R.id.main_home_bbvip_icon);
		experience_layout = (LinearLayout) view
				.findViewById(R.id.experience_layout);
		mExperience_progress = (TextOnTopProgressbar) view
				.findViewById(R.id.main_home_experience_progress);

		// Created with no Looper argument while building the view on the UI thread, so the task's
		// messages are handled on that thread.
		mFragment1_handler = new Fragment1_Handler();

		// 注册事件
		logo_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;
				if (!Constants.m_user_infor.islogin) {// 没登录的时候
					intent = new Intent(getActivity(), LogInUserActivity.class);// 进入登录
					getActivity().startActivityForResult(intent,REQUEST_ISLOADING);
				} else if (Constants.m_user_infor.islogin && Constants.m_user_infor.m_userifor.bbList.size() == 0) {// 登录进去没有添加宝贝的时候
					intent = new Intent(getActivity(), AddBabyActivity.class);// 进入添加宝贝
					getActivity().startActivityForResult(intent, REQUEST_ADDBABY);

					ToastUtil.showToast(getActivity(), "没有添加过宝贝，请先添加一个宝贝");
				}
			}
		});
		SystemClock.sleep(500);
		// With at least one gallery entry the gallery is shown; with none, the placeholder logo
		// appears and its click leads to login or adding a baby.
		if (mAdapter.getCount() > 0) {
			logo_icon.setVisibility(View.GONE);
			mCustomGallery.setVisibility(View.VISIBLE);
		} else {
			logo_icon.setVisibility(View.VISIBLE);
			mCustomGallery.setVisibility(View.GONE);
		}

	}

	/**
	 * posion indexes bbList. Both id fields get the same bbid, and the header, the badges and the
	 * saved user info are all refreshed from that one baby.
	 */
	@Override
	public void GalleryCenterChange(int posion) {
		Constants.m_user_infor.bbidForHeahtRecord = Constants.m_user_infor.m_userifor.bbList
				.get(posion).bbid; // 参数对应的宝宝id
		Constants.m_user_infor.nowBabyIndex = posion; // 参数对应的宝宝index
		Constants.m_user_infor.bbidForMainPage = Constants.m_user_infor.m_userifor.bbList
				.get(posion).bbid;// 参数对应的宝宝id

		mBbname_text
				.setText(Constants.m_user_infor.m_userifor.bbList.get(posion).mc);

		mExperience_progress.setFragment1Progress(
				Constants.m_user_infor.m_userifor.bbList.get(posion).jy,
				Constants.m_user_infor.m_userifor.bbList.get(posion).sx);

		mBbvip_icon.setImageResource(switchLevelImgRes(Constants.m_user_infor.m_userifor.bbList
				.get(posion).jb));

		solidHintCountDatas(posion);

		activity.saveUserInfoBean(Constants.m_user_infor);// 保存宝贝的资料
	}


	/**
	 * Copies three counts onto tiles 0, 4 and 5 as strings. For example, bbymsl 3 puts "3" on the
	 * vaccine tile, while a count of 0 becomes "0", which getView hides.
	 */
	private void solidHintCountDatas(int posion){
		LoginRspBean.BabyDetails babyDetails = Constants.m_user_infor.m_userifor.bbList.get(posion);
		ItemBean itemBean0 = items.get(0);
		itemBean0.setHintCount(babyDetails.bbpgbsl + "");

		ItemBean itemBean4 = items.get(4);
		itemBean4.setHintCount(babyDetails.bbymsl + "");

		// Index 5 is the examination tile, whatever the variable name says.
		ItemBean itemBean3 = items.get(5);
		itemBean3.setHintCount(babyDetails.bbtjsl + "");

		adapter.notifyDataSetChanged();
	}


	/**
	 * Levels 1 to 10 map to their icon. Any other level returns 0.
	 */
	public int switchLevelImgRes(int level) {
		int res = 0;
		switch (level) {
			case 1:
				res = R.drawable.main_home_bb_vipicon_1;
				break;
			case 2:
				res = R.drawable.main_home_bb_vipicon_2;
				break;
			case 3:
				res = R.drawable.main_home_bb_vipicon_3;
				break;
			case 4:
				res = R.drawable.main_home_bb_vipicon_4;
				break;
			case 5:
				res = R.drawable.main_home_bb_vipicon_5;
				break;
			case 6:
				res = R.drawable.main_home_bb_vipicon_6;
				break;

			case 7:
				res = R.drawable.main_home_bb_vipicon_7;
				break;
			case 8:
				res = R.drawable.main_home_bb_vipicon_8;
				break;
			case 9:
				res = R.drawable.main_home_bb_vipicon_9;
				break;
			case 10:
				res = R.drawable.main_home_bb_vipicon_10;
				break;
			default:
				break;
		}
		return res;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		// After login or adding a baby the gallery contents may have changed, so it is refreshed
		// and the logo/gallery visibility is re-evaluated.
		if (requestCode == REQUEST_ADDBABY || requestCode == REQUEST_ISLOADING) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				if (mAdapter.getCount() > 0) {
					logo_icon.setVisibility(View.GONE);
					mCustomGallery.setVisibility(View.VISIBLE);
				} else {
					logo_icon.setVisibility(View.VISIBLE);
					mCustomGallery.setVisibility(View.GONE);
				}
			}
		} else if(requestCode == REQUEST_JKPGB
				|| requestCode == REQUEST_YM
				|| requestCode == REQUEST_TJ){//  健康评估   或者疫苗  或者体检
			// Returning from assessment, vaccine or examination reloads the badges for the current
			// baby.
			solidHintCountDatas(Constants.m_user_infor.nowBabyIndex);
		} else if(requestCode == REQUEST_AUTISM_SCHOOL){
			// Redraws the grid so the autism tile reads IS_HOT_AUTISM again; sendIntent set it to
			// true, so the "hot" badge now hides.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 第一页的引导-个人中心引导
	 **/
	private void dialogFunctionOfGuiding_PersonalCenter() {// 第一页引导

		// Shows the guide overlay and animates its arrow. The click stores step 1, switches the
		// pager to page 2, then dismisses the dialog and stops the animation.
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.function_guide_main_fragment1, null);
		LinearLayout guide_personal_center = (LinearLayout) mView
				.findViewById(R.id.guide_fragment1_personal_center);
		ImageView guide_fragment1_arrows = (ImageView) mView
				.findViewById(R.id.function_guide_fragment1_arrows);

		CostomMyDialog myDialog = new CostomMyDialog(getActivity());

		final TranslateAnimation animation = myDialog.startAnimation(guide_fragment1_arrows);// 图标移动动画
		final Dialog dialog = myDialog.dialogFunctionOfGuiding(mView);// 返回dialog实例

		guide_personal_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the next setUserVisibleHint already sees step 1
				// and does not show this guide again.
				shared.edit().putInt("IS_FUNCTION_OF_GUIDING_STEP", 1).commit();// 走完第一页引导
				activity.changeViewPaer(2); // 进入个人中心
				dialog.dismiss();
				animation.cancel();
			}
		});
	}

	/**
	 * The third guide opens the assessment list and sets the boolean to true, which ends every
	 * guide step in setUserVisibleHint.
	 */
	private void dialogFunctionOfBabyAssessment() {// 第三页引导

		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.function_guide_main_babyassessment, null);
		RelativeLayout guide_personal_center = (RelativeLayout) mView
				.findViewById(R.id.guide_fragment3_personal_center);
		ImageView guide_fragment1_arrows = (ImageView) mView
				.findViewById(R.id.function_guide_fragment3_arrows);

		CostomMyDialog myDialog = new CostomMyDialog(getActivity());
		final TranslateAnimation animation = myDialog
				.startAnimation(guide_fragment1_arrows);// 图标移动动画
		final Dialog dialog = myDialog.dialogFunctionOfGuiding(mView);// 返回dialog实例

		guide_personal_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						BabyHealthAssessListActivity.class);
				getActivity()
						.startActivityForResult(intent, REQUEST_JKPGB);

				shared.edit().putBoolean("IS_FUNCTION_OF_GUIDING", true)
						.commit();// 功能引导结束

				dialog.dismiss();
				animation.cancel();
			}
		});
	}



	/**
	 * Holds a reference to the fragment's items list rather than a copy, so mutations made by the
	 * fragment appear on the next redraw.
	 */
	class CheeseMyBaseAdapter extends BaseAdapter {
		private List<ItemBean> items;

		public CheeseMyBaseAdapter(Context context, List<ItemBean> items) {
			this.items = items;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheeseViewHolder holder;
			// Recycled views keep their holder in the tag, so the findViewById lookups happen once
			// per inflated row.
			if (convertView == null) {
				holder = new CheeseViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment1_gridview_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.hintCountText = (TextView) convertView
						.findViewById(R.id.tv_gridview_item_hint_count);
				convertView.setTag(holder);
			} else {
				holder = (CheeseViewHolder) convertView.getTag();
			}
			holder.titleText.setText(items.get(position).getItemText());
			holder.image.setImageResource(items.get(position).getItemIcon());

			// A badge shows only for a non-empty count other than "0".
			if(items.get(position).getHintCount() == null ||
					TextUtils.isEmpty(items.get(position).getHintCount()) ||
					"0".equals(items.get(position).getHintCount())){
				holder.hintCountText.setVisibility(View.GONE);
			}else{
				holder.hintCountText.setVisibility(View.VISIBLE);
				holder.hintCountText.setText(items.get(position).getHintCount());
			}

			// For the autism tile of a logged-in user with babies, this replaces any count badge:
			// "hot" shows until IS_HOT_AUTISM becomes true.
			if(Constants.m_user_infor.islogin
					&& Constants.m_user_infor.m_userifor.bbList != null
					&& Constants.m_user_infor.m_userifor.bbList.size() > 0
					&& position == 1){//  自闭症功能提示HOT
				shared = getSharedPreferences("IS_FUNCTION_OF_GUIDING");
				boolean  isHot1 = shared.getBoolean("IS_HOT_AUTISM",false);
				if(!isHot1){
					holder.hintCountText.setVisibility(View.VISIBLE);
					holder.hintCountText.setText("hot");
				}else{
					holder.hintCountText.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/** ViewHolder类 */
		private class CheeseViewHolder {
			private ImageView image;
			private TextView titleText;
			private TextView hintCountText;
		}
	}

	/**
	 * Runs on the UI thread and turns task results into toasts, a dialog or the launch of the
	 * assessment screen.
	 */
	class Fragment1_Handler extends Handler {
		
		/**
		 * Set to the message code before sendIntent runs, so only an autism response marks the
		 * "hot" badge as seen.
		 */
		private int tempHot;//	1代表自闭症
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ZBZ_FRAGMENT1:
					BabyHealthAssessTCRspBean ss = (BabyHealthAssessTCRspBean) msg.obj;
					if (ss != null) {
						boolean tempState = false;
						/** 检查测试的宝宝是否在年龄段内 */
						if (Constants.m_user_infor != null
								&& Constants.m_user_infor.m_userifor.bbList != null
								&& ss != null
								&& ss.results.size() > 0) {
							tempHot = msg.what;
							List<LoginRspBean.BabyDetails> bbList = Constants.m_user_infor.m_userifor.bbList;
							// The loop only confirms that the main-page baby is in bbList. The age
							// and range both come from the response's first zdlist entry, with
							// synld split on "-" into lower and upper bounds. Example: synld
							// "18-24" and yl "20" gives 18 ≤ 20 ≤ 24, so tempState is true; yl
							// "30" leaves it false.
							for (int i = 0; i < bbList.size(); i++) {
								if (bbList.get(i).bbid == Constants.m_user_infor.bbidForMainPage) {
									int monthDiff = Integer.valueOf(ss.results.get(0).zdlist.get(0).yl);// 宝宝的月龄
									String[] synldDate = ss.results.get(0).zdlist.get(0).synld.split("-");// 自闭症适应年龄段
									if (Integer.valueOf(synldDate[0]) <= monthDiff
											&& Integer.valueOf(synldDate[1]) >= monthDiff) {
										tempState = true;
										break;
									}
								}
							}

							// Copies the first entry's fields, plus kh from the first result, into
							// the bean passed as the intent extra.
							BabyHealthAssessTCRspBean.BabyHealthAssessTCDetail temp = ss.results.get(0).zdlist.get(0);
							final BabyHealthAssessListRspBean.HealthAssess healthAssess = new BabyHealthAssessListRspBean.HealthAssess();
							healthAssess.gdzbd  = temp.gdzbd;
							healthAssess.synld  =  temp.synld;
							healthAssess.mc  = temp.mc;
							healthAssess.mf  =  temp.mf;
							healthAssess.yl  =   "" +temp.yl;
							healthAssess.pgbbh  =  temp.pgbbh;
							healthAssess.jsdz  =  temp.jsdz;
							healthAssess.zt  = temp.zt;
							healthAssess.kh  =  ss.results.get(0).kh;

							// In range, the screen opens with true. Out of range, a dialog asks
							// first: confirm opens it with false, and the back button does
							// nothing.
							if (tempState) {// 该宝贝在自闭症评测年龄范围内,可评测
								sendIntent(true,healthAssess);
							} else {// 不在评测年龄范围内（提示是否提交）
								new AlertDialog.Builder(getActivity())
										.setTitle("提示").setMessage("该宝贝不在该评测年龄段内,不建议评测")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												sendIntent(false, healthAssess);
											}
										}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();

							}
						} else {
							ToastUtil.showToast(getActivity(), R.string.obtain_data_fail);
						}
					}
					break;
				case RELASH_ROOT_FAIL:
					ToastUtil.showToast(getActivity(), R.string.obtain_data_root_fail);
					break;

				case RELASH_FAIL:
					ToastUtil.showToast(getActivity(), R.string.obtain_data_fail);
					break;

				default:
					break;
			}
		}

		/**
		 * Marks the autism badge as seen before launching, using shared as set earlier by
		 * setUserVisibleHint or getView. IsSubmit travels as a boolean extra.
		 */
		public void sendIntent(boolean IsSubmit, BabyHealthAssessListRspBean.HealthAssess bean) {
			
			if(tempHot==1){//	自闭症
				shared.edit().putBoolean("IS_HOT_AUTISM", true).commit();
			}
			Intent intent = new Intent(getActivity(),
					HealthAssessMainActivity.class);
			intent.putExtra("SEND_ADD_BABY_VACCINE_ISSUBMIT", IsSubmit);
			intent.putExtra("SEND_ADD_BABY_VACCINE", bean);
			getActivity()
					.startActivityForResult(intent, REQUEST_AUTISM_SCHOOL);

		}

	}

	class MyZBZAsyncTask extends AsyncTask<Integer, Void, String> {

		int temp = 0;

		/**
		 * 在后台执行 这里的params参数是 当前执行任务的标记，即：param
		 */
		@Override
		protected String doInBackground(Integer... params) {
			// Kept so onPostExecute knows which request produced the result.
			temp = params[0];// 当前执行任务的标记，即：param
			BabyHealthAssessReBean m_BabyHealthAssessReBean = new BabyHealthAssessReBean();
			m_BabyHealthAssessReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
			m_BabyHealthAssessReBean.bbid = Constants.m_user_infor.bbidForMainPage; // 对应的宝宝id
			m_BabyHealthAssessReBean.token = Constants.m_user_infor.m_userifor.gettoken();
			// pgbbh is only filled for parameter 1; other values send the request without it.
			if (params[0] == 1) {
				m_BabyHealthAssessReBean.pgbbh = "yyegt";// 自闭症专用
			}
			// Runs off the UI thread. A null result is turned into a RELASH_FAIL message in
			// onPostExecute.
			String result = m_Connection.postDataSerial(new RequestBean(
							m_BabyHealthAssessReBean.toJsonString(),
							this.getClass().getName(), Constants.MARK_HEALTHASSESS_TC), "bbpgb/tc");
			return result;// 返回的json数据在onPostExecute中解析
		}


		/**
		 * 这里的result是doInBackground()的返回值
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null or unparsable data posts RELASH_FAIL.
			if (result == null) {
				mFragment1_handler.sendEmptyMessage(RELASH_FAIL);
			} else {
				BabyHealthAssessTCRspBean ss = new BabyHealthAssessTCRspBean();
				try {
					ss = BaseRspBean.fromJson(result, BabyHealthAssessTCRspBean.class);
				} catch (Exception e) {
					mFragment1_handler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				// An empty results list posts RELASH_ROOT_FAIL. Otherwise the first character of
				// the code decides: '1' posts the bean, and every other value ends in RELASH_FAIL.
				// A code of "01" also calls tokenisInvalid first.
				if (ss != null && ss.results.size() != 0) {
					char resultcode = ss.getcode().charAt(0);
					switch (resultcode) {
						case '1':
							Message msg1 = mFragment1_handler.obtainMessage();
							// An obtained message starts with what 0, so without temp 1 the
							// handler's default branch ignores the bean.
							if (temp == 1) {
								msg1.what = ZBZ_FRAGMENT1;
							}
							msg1.obj = ss;
							mFragment1_handler.sendMessage(msg1);
							return;

						case '0':
							if (ss.getcode().equals("01")) {
								tokenisInvalid();
							}
							break;

						case '2':
							break;
						default:
							break;
					}
					mFragment1_handler.sendEmptyMessage(RELASH_FAIL);
				} else {// 返回数据是null，表明后台出现异常
					mFragment1_handler.sendEmptyMessage(RELASH_ROOT_FAIL);
				}
			}
		}
	}
}
