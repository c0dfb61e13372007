/*
 * Shows the user's achievements in a pull-to-refresh list and lets the user redeem one and share
 * it. A background Runnable fetches one page with a blocking post and hands the parsed reply to a
 * Handler, which replaces or appends to mDatas and refreshes the adapter on the UI thread.
 * page_loade_number and isfinish are shared between that thread and the refresh listener to drive
 * paging. A row tap posts a redemption; its success opens a level-up dialog whose tap writes the
 * reply into the tapped row, and whose text opens a share sheet that reports a completed share.
 */
package com.melvitia.wbaobei.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.AchievementExchangeReBean;
import com.melvitia.comm.bean.AchievementExchangeRspBean;
import com.melvitia.comm.bean.GloryWall_AchievementReBean;
import com.melvitia.comm.bean.GloryWall_AchievementRspBean;
import com.melvitia.comm.bean.GloryWall_AchievementRspBean.Achievement;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.UpShareReBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.custom.TextOnTopProgressbar;
import com.melvitia.wbaobei.custom.flakeview.FlakeView;
import com.melvitia.wbaobei.onekeyshare.OnekeyShare;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成就
 *
 */
public class AchievementFragment  extends NetCommonFragment{

	/**
	 * Message codes for Achievement_Handler: a first page replaces the list, a failure only ends
	 * the refresh, and a later page is appended.
	 */
	public static final int ADD_ITEM_TO_LIST = 0;
	public static final int RELASH_FAIL = 1;
	public static final int MORE_ITEM_TO_LIST_FINISH = 2;
	private View view;
	private Connection m_Connection;
	private PullToRefreshListView listview;
	private List<Achievement> mDatas = new ArrayList<Achievement>();
	private GoogleCardsAdapter mGoogleCardsAdapter;
	private Achievement_Handler m_Achievement_Handler;
	private DownloadThreadRunable m_DownloadThreadRunable ;
	/**
	 * One-based page asked for by the next download; pull-down resets it to 1, pull-up adds one,
	 * and a short later page steps it back.
	 */
	private int page_loade_number = 1;
	/**
	 * Set by the download thread when the last page came back shorter than Constants.PAGE_SIZE;
	 * pull-up then shows a toast instead of fetching.
	 */
	private boolean isfinish = false;
	private Dialog upDialog;
	private  TextView up_text;
	/**
	 * Row index of the last tapped achievement; the exchange dialog and the share report both read
	 * mDatas at this index later, so it must still match that row when those callbacks run.
	 */
	private int tempPosition =0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_achievement, container, false);
		initView();
		return view;
	}

	/**
	 * Order matters: the runnable and handler exist before the first download thread starts, and
	 * the Handler is built here on the UI thread so its messages are handled there. The loading
	 * dialog shown here is closed by whichever handler case or network callback arrives.
	 */
	private void initView() {
		m_DownloadThreadRunable = new DownloadThreadRunable(this);
		m_Achievement_Handler = new Achievement_Handler(this);
		m_Connection = Connection.getConnection();
		listview = (PullToRefreshListView) view.findViewById(R.id.achievement_listview);
		PullToRefreshChangeFontAddDate.PullToRefreshChangeListView(listview);
		listview.setOnRefreshListener(new MyAchievementListener());
		
		mGoogleCardsAdapter = new GoogleCardsAdapter();
		listview.setAdapter(mGoogleCardsAdapter);

		dialog = new LoadingDialog(getActivity());
		dialog.show();
		new Thread(m_DownloadThreadRunable).start();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved before the request so the success callback can find the row again.
				tempPosition = position;
				sendExchange(mDatas.get(position));
			}
		});
		
	}
	// 兑换成就
	public void sendExchange(GloryWall_AchievementRspBean.Achievement bean) {
		// Redemption needs the current count cjsl to reach the target cjzsl: with cjsl 3 and cjzsl
		// 5 a toast is shown and nothing is sent; with 5 and 5 the request goes out.
		if (bean.cjzsl > bean.cjsl) {
			ToastUtil.showToast(getActivity(), "未达到兑换条件");
			return;
		}
		AchievementExchangeReBean exchangeReBean = new AchievementExchangeReBean();
		exchangeReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
		exchangeReBean.token = Constants.m_user_infor.m_userifor.gettoken();
		exchangeReBean.cjbh = bean.cjbh;
		exchangeReBean.cjjb = bean.cjjb;
		// The endpoint is set right before posting because the share report also calls setMethod
		// with another endpoint; the MARK code tagged on the request is what the result callbacks
		// compare against.
		setMethod("https://app.babycare.example/app/users/cjdh");
		PostData(new RequestBean(exchangeReBean.toJsonString(), getClass().getName(), Constants.MARK_ACHIEVEMENT_EXCHANGE), false);
	}
	/**
	 * 网络请求成功返回
	 */
	@Override
	public void netResultSuccess(String result, int code) {
		// Only the exchange reply is acted on; any other code, such as the share report, just
		// closes the loading dialog.
		super.netResultSuccess(result, code);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (code == Constants.MARK_ACHIEVEMENT_EXCHANGE) {
			// Builds the level-up dialog from the reply: the medal name, plus a FlakeView added to
			// ly_content and started at once through runnableRain.
			final AchievementExchangeRspBean ss = AchievementExchangeRspBean.fromJson(result, AchievementExchangeRspBean.class);
			/***************勋章升级弹窗***************************/
			LayoutInflater factory = LayoutInflater.from(getActivity());
			View mView = factory.inflate(R.layout.baby_level_up_achievement, null);
			up_text = (TextView) mView.findViewById(R.id.baby_level_up_text);
			TextView cjmc_text = (TextView) mView.findViewById(R.id.baby_level_cjmc_text);
			cjmc_text.setText(ss.cjmc);
			LinearLayout ly_content = (LinearLayout) mView.findViewById(R.id.ly_content);
			flakeView = new FlakeView(getActivity());
			ly_content.addView(flakeView);
			ly_content.setVisibility(View.VISIBLE);
			handlerRain.postDelayed(runnableRain,0);
			CostomMyDialog myDialog = new CostomMyDialog(getActivity());
			upDialog = myDialog.dialogFunctionOfGuiding(mView);
			up_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShare(ss.cjmc);
				}
			});
			// Tapping the dialog view closes it and then copies the reply's level, counts, name
			// and bean amount into the tapped row, adds the beans to the user's total, stores
			// cjklq and redraws the list.
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (upDialog.isShowing()) {
						upDialog.dismiss();
					}
					mDatas.get(tempPosition).cjjb = ss.cjjb;
					mDatas.get(tempPosition).cjsl = ss.cjsl;
					mDatas.get(tempPosition).cjzsl = ss.cjzsl;
					mDatas.get(tempPosition).cjmc = ss.cjmc;
					// The row keeps the bean amount as text, which getView shows with the unit
					// label appended.
					mDatas.get(tempPosition).wds = String.valueOf(ss.wds);
					Constants.m_user_infor.calculateAddWeiDouCount(ss.wds);
					Constants.m_user_infor.m_userifor.cjklq = ss.cjklq;
					mGoogleCardsAdapter.notifyDataSetChanged();
					ToastUtil.showToast(getActivity(), "兑换成功");

				}
			});
		}
	}

	/**
	 * 勋章分享
	 * @param cjmc  勋章名称
     */

	private void showShare(String cjmc) {
		// Sets up the share sheet with a fixed title, text naming the medal, and fixed image and
		// link addresses, then shows it.
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("卫宝贝");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("恭喜您获得了"+cjmc+"勋章");
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和豆瓣使用
		oks.setImageUrl("http://admin.babycare.example//html/fxlogo.png");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://admin.babycare.example/html/share/index.html");
		oks.setTitleUrl("http://admin.babycare.example/html/share/index.html");
		oks.show(getActivity());
		// The listener is attached after show(); only onComplete does work, the error and cancel
		// paths just log.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				// After a completed share the share text can no longer be tapped, and the share is
				// reported with lx 2, the callback's int i as fs, and the cjbh of the row at
				// tempPosition.
				up_text.setClickable(false);
				UpShareReBean mShareReBean = new UpShareReBean();
				mShareReBean.token = Constants.m_user_infor.m_userifor.gettoken();
				mShareReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
				mShareReBean.bbid = Constants.m_user_infor.bbidForMainPage;
				mShareReBean.lx = 2;
				mShareReBean.fs = i;
				mShareReBean.cjbh = mDatas.get(tempPosition).cjbh;
				setMethod("https://app.babycare.example/app/users/yhfx");
				PostData(new RequestBean(mShareReBean.toJsonString(), getClass().getName(), Constants.MARK_UP_ACHIEVEMENT_SHARE), false);
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.d("","");
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Log.d("","");
			}
		});
	}

	/*** 网络请求失败返回 */
	@Override
	public void netResultFailedShow(String result, int code) {
		super.netResultFailedShow(result, code);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 网络请求失败返回 */
	@Override
	public void netResultFailedNotShow(String result, int code) {
		// Only this failure path shows the exchange-failed toast; netResultFailedShow only closes
		// the loading dialog.
		super.netResultFailedNotShow(result, code);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (code == Constants.MARK_ACHIEVEMENT_EXCHANGE) {
			ToastUtil.showToast(getActivity(), "兑换失败");
		}
	}

	//使用textonTopProgressbar
	class GoogleCardsAdapter extends BaseAdapter {

		/**
		 * The first row uses a different layout from the rest; a view type count of 2 lets the
		 * list recycle each kind apart, so a convertView always matches its position's layout.
		 */
		private final int TYPE_1 = 0;
		private final int TYPE_2 = 1;

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_1 : TYPE_2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// One holder lookup serves both layouts, so both are expected to carry the same view
			// ids.
			AchievementHolder holder = null;
			int type = getItemViewType(position);
			if(convertView ==null){
				if (type == TYPE_1) {
					holder= new AchievementHolder();
					convertView = View.inflate(getActivity(),R.layout.item_achievement_fragement_2, null);
				} else {
					holder = new AchievementHolder();
					convertView = View.inflate(getActivity(),R.layout.item_achievement_fragement, null);
				}
				holder.mc = (TextView) convertView.findViewById(R.id.item_achievement_fragement_mc_text);
				//璀璨之星
				holder.iv1 = (ImageView) convertView.findViewById(R.id.glory_wall_stars_1);
				holder.iv2 = (ImageView) convertView.findViewById(R.id.glory_wall_stars_2);
				holder.iv3 = (ImageView) convertView.findViewById(R.id.glory_wall_stars_3);
				holder.iv4 = (ImageView) convertView.findViewById(R.id.glory_wall_stars_4);
				holder.iv5 = (ImageView) convertView.findViewById(R.id.glory_wall_stars_5);
				//{勋章说明}
				holder.text = (TextView) convertView.findViewById(R.id.item_achievement_content_text);
				holder.wd = (TextView) convertView.findViewById(R.id.glory_wall_weidou_cout_text);
				//经验值进度条
				holder.jd = (TextOnTopProgressbar) convertView.findViewById(R.id.item_achievement_fragement_experience_progress);
				convertView.setTag(holder);
				
			}else{
				holder = (AchievementHolder) convertView.getTag();
			}
			holder.mc.setText(mDatas.get(position).cjmc);
			switchStars(holder,mDatas.get(position).cjjb);
			holder.text.setText(mDatas.get(position).bz);
			holder.wd.setText(mDatas.get(position).wds+" 卫豆");
			// The progress bar is fed the current count and the target count of the same
			// achievement.
			holder.jd.setAchievementProgress(mDatas.get(position).cjsl,mDatas.get(position).cjzsl);
			return convertView;
		}
		/**等级星级展示*/
		private void switchStars(final AchievementHolder holder, int jb) {
			switch (jb-1){
				case 0:
					holder.iv1.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv2.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv3.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv4.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv5.setImageResource(R.drawable.glory_wall_dark_stars);
					break;
				case 1:
					holder.iv1.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv2.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv3.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv4.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv5.setImageResource(R.drawable.glory_wall_dark_stars);
					break;
				case 2:
					holder.iv1.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv2.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv3.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv4.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv5.setImageResource(R.drawable.glory_wall_dark_stars);
					break;
				case 3:
					holder.iv1.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv2.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv3.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv4.setImageResource(R.drawable.glory_wall_dark_stars);
					holder.iv5.setImageResource(R.drawable.glory_wall_dark_stars);
					break;
				case 4:
					holder.iv1.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv2.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv3.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv4.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv5.setImageResource(R.drawable.glory_wall_dark_stars);
					break;
				case 5:
					holder.iv1.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv2.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv3.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv4.setImageResource(R.drawable.glory_wall_bright_stars);
					holder.iv5.setImageResource(R.drawable.glory_wall_bright_stars);
					break;
				default:
					break;
			}
		}
	}
	
	class AchievementHolder{
		TextView mc;//勋章名称
		ImageView iv1,iv2,iv3,iv4,iv5;
		TextView text;
		TextView wd;
		TextOnTopProgressbar jd;
	}

	
	/**
	 * Runs on the thread that created it, the UI thread in initView, so list data and adapter
	 * changes happen there while downloads run elsewhere.
	 */
	class Achievement_Handler extends Handler{
		public AchievementFragment m_Activity  ;
		Achievement_Handler(AchievementFragment mActivity){
			m_Activity = mActivity;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_ITEM_TO_LIST:
				// A first page replaces the whole list, so a pull-down refresh does not duplicate
				// rows.
				mDatas.clear();
				GloryWall_AchievementRspBean m_achievement = (GloryWall_AchievementRspBean) msg.obj;
				for(Achievement temp : m_achievement.results){
					mDatas.add(temp);
				}
				clearAndRefreshAdapter();
				listview.onRefreshComplete();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case RELASH_FAIL:
				ToastUtil.showToast(m_Activity.getActivity(), R.string.obtain_data_fail);
				listview.onRefreshComplete();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case MORE_ITEM_TO_LIST_FINISH:
				GloryWall_AchievementRspBean m_achievement_more = (GloryWall_AchievementRspBean) msg.obj;
				// A later page is appended after the rows already shown.
				mDatas.addAll(m_achievement_more.results);
				clearAndRefreshAdapter();
				listview.onRefreshComplete();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
		private void clearAndRefreshAdapter(){
			mGoogleCardsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 分页请求成就列表
	 */
	class DownloadThreadRunable implements Runnable{
		AchievementFragment m_Fragment2;
		DownloadThreadRunable(AchievementFragment m_Fragment2){
			this.m_Fragment2 = m_Fragment2;
		}
		
		@Override
		public void run() {
			// Waits half a second before each request; postDataSerial then blocks this worker
			// thread until it returns.
			SystemClock.sleep(500);
			GloryWall_AchievementReBean m_query_Bean = new GloryWall_AchievementReBean();
			m_query_Bean.token = Constants.m_user_infor.m_userifor.gettoken();
			m_query_Bean.yhid = Constants.m_user_infor.m_userifor.getyhid();
			// Page number and size go into the query of the relative path; page 2 asks for page=2
			// with per_page equal to PAGE_SIZE.
			String page_query = String.format("users/yhcj?page=%d&per_page=%d", page_loade_number, Constants.PAGE_SIZE);
			String result = m_Connection.postDataSerial(new RequestBean(m_query_Bean.toJsonString(), getClass().getName(), Constants.MARK_GLORYWALL_ACHIEVEMENT), page_query);
			// A null result, a parse exception and a null bean each end in RELASH_FAIL, which
			// stops the refresh and closes the loading dialog.
			if (result == null) {
				m_Fragment2.m_Achievement_Handler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			GloryWall_AchievementRspBean ss;
			try {
				ss = GloryWall_AchievementRspBean.fromJson(result, GloryWall_AchievementRspBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				m_Fragment2.m_Achievement_Handler.sendEmptyMessage(RELASH_FAIL);
				return;
			}

			if (ss == null) {
				m_Fragment2.m_Achievement_Handler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			// The first character of the response code picks the branch: '1' is success; code "01"
			// also calls tokenisInvalid and then falls through, like any other leading character,
			// to the shared RELASH_FAIL send.
			char resultcode = ss.getcode().charAt(0);
			switch (resultcode) {
			case '1'://返回成功
				if(ss.results == null){
					m_Fragment2.m_Achievement_Handler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				Message msg1 = m_Fragment2.m_Achievement_Handler.obtainMessage();
				// A page shorter than PAGE_SIZE marks the end. For a later page the counter also
				// steps back: if PAGE_SIZE were 10 and page 2 returned 4 rows, page_loade_number
				// goes back to 1 and isfinish becomes true.
				if(page_loade_number == 1){
					msg1.what = ADD_ITEM_TO_LIST;
					if(ss.results.size()<Constants.PAGE_SIZE){
						isfinish = true;
					}else{
						isfinish = false;
					}
				}else{
					if(ss.results.size()<Constants.PAGE_SIZE){
						page_loade_number = page_loade_number-1;
						isfinish = true;
					}else{
						isfinish = false;
					}
					msg1.what = MORE_ITEM_TO_LIST_FINISH;
				}
				msg1.obj = ss;
				m_Fragment2.m_Achievement_Handler.sendMessage(msg1);
				return;
			case '0'://返回失败
				if (ss.getcode().equals("01")) {
					tokenisInvalid();
				}
			default:
				break;
			}
			m_Fragment2.m_Achievement_Handler.sendEmptyMessage(RELASH_FAIL);
			return;
		}
	}
	/**
	 * 刷新和加载Listener
	 */
	class MyAchievementListener implements PullToRefreshBase.OnRefreshListener2{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Resetting to page 1 makes the handler replace the list rather than append to it.
			page_loade_number = 1;
			new Thread(m_DownloadThreadRunable).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Every pull starts a new thread on the same runnable instance, so all of them read
			// and write the same page_loade_number and isfinish.
			if(!isfinish){
				page_loade_number = page_loade_number +1;
				new Thread(m_DownloadThreadRunable).start();
			}else{
				ToastUtil.showToast(getActivity(), R.string.data_no_more);
			}
		}
	}
	
	/**下拉粒子特效*/
	Handler handlerRain = new Handler();
	FlakeView flakeView;
	/**
	 * Adds 15 flakes every 500 ms. The next run is posted before the count check, so
	 * removeCallbacks must come after it to cancel that post; if the count only grew by 15 per
	 * run, the fifth run would reach 75, pass 70 and stop.
	 */
	Runnable runnableRain = new Runnable() {

		@Override
		public void run() {
			flakeView.addFlakes(15);
			handlerRain.postDelayed(runnableRain, 500);
			if (flakeView.getNumFlakes() > 70) {
				handlerRain.removeCallbacks(runnableRain);
			}
		}

	};
	/**
	 * Loading dialog created and shown in initView; each result path closes it if it is still
	 * showing.
	 */
	LoadingDialog dialog;
	
}
