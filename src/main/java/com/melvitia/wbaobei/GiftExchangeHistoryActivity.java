/*
 * Shows the signed-in user's gift exchange history as a paged pull-to-refresh list. onCreate sets
 * up the views, shows a loading dialog and starts DownloadThreadRunable on a new thread, and the
 * pull listener starts the same runnable again after setting page_loade_number. The runnable sends
 * one request per run and reports back only through GiftExchangeHistoryHandler messages, so
 * mDataSrcs and the views are changed on the main thread that built the handler. page_loade_number
 * and isfinish are shared by the listener, the worker and the handler, and the adapter shows or
 * hides the empty-state layout whenever its data changes.
 */
package com.melvitia.wbaobei;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.GiftExchangeHistoryRsp;
import com.melvitia.comm.bean.GiftExchangeRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.util.ImageDownloaderNews;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftExchangeHistoryActivity extends NetCommonActivity implements View.OnClickListener {
	LoadingDialog dialog;
	ImageDownloaderNews mDownloader;
	private Connection m_Connection;

	/**
	 * Message codes sent from the worker to GiftExchangeHistoryHandler: a failure, a first page
	 * that replaces the list, or a later page appended to it.
	 */
	public static final int RELASH_FAIL = 1;
	public static final int ADD_ITEM_TO_LIST = 0;
	public static final int MORE_ITEM_TO_LIST_FINISH = 2;
	private DownloadThreadRunable m_DownloadThreadRunable;
	private GiftExchangeHistoryHandler mHandler;
	private List<GiftExchangeHistoryRsp.GiftExchangeHistoryList> mDataSrcs;
	private RelativeLayout webview_list_error_rl;
	private PullToRefreshListView listview;
	private MyListViewAdapter mAdapter;
	/**
	 * Page number of the current or next request, starting at 1; the pull listener, the worker and
	 * the handler's failure branch all change it.
	 */
	private int page_loade_number = 1;
	/**
	 * Set when a page comes back shorter than Constants.PAGE_SIZE; while true, pull-up stops
	 * asking for more pages.
	 */
	private boolean isfinish = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftexchange_history);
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
		txtViewcenter.setText("兑换历史");
		webview_list_error_rl = (RelativeLayout) findViewById(R.id.webview_list_error_rl);
		TextView webview_list_error_tv = (TextView) findViewById(R.id.webview_list_error_tv);
		webview_list_error_tv.setText("暂无兑换历史");
		listview = (PullToRefreshListView) findViewById(R.id.giftexchange_history);
		PullToRefreshChangeFontAddDate.PullToRefreshChangeListView(listview);
		listview.setOnRefreshListener(new MyListViewListener());
		m_Connection = Connection.getConnection();
		mDataSrcs = new ArrayList<GiftExchangeHistoryRsp.GiftExchangeHistoryList>();
		mAdapter = new MyListViewAdapter(this);
		listview.setAdapter(mAdapter);
		m_DownloadThreadRunable = new DownloadThreadRunable(this);
		// The handler must exist before the thread starts, because run() posts to
		// activity.mHandler; built here on the main thread, it handles its messages there.
		mHandler = new GiftExchangeHistoryHandler(this);
		// The dialog stays up until the first message of any kind reaches the handler, whose every
		// branch dismisses it.
		dialog = new LoadingDialog(this);
		dialog.show();
		
		new Thread(m_DownloadThreadRunable).start();
	}
	class MyListViewListener implements PullToRefreshBase.OnRefreshListener2{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down always restarts from page 1, and the handler's ADD_ITEM_TO_LIST branch
			// then clears the list before adding the new rows.
			page_loade_number = 1;
			new Thread(m_DownloadThreadRunable).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Once the last page has arrived, the refresh animation is ended at once with a toast
			// instead of starting a request.
			if (!isfinish) {
				page_loade_number++;
				new Thread(m_DownloadThreadRunable).start();
			}else{
				listview.onRefreshComplete();
				ToastUtil.showToast(GiftExchangeHistoryActivity.this, R.string.data_no_more);
			}
		}				
	}
	class DownloadThreadRunable implements Runnable {
		private GiftExchangeHistoryActivity activity;

		public DownloadThreadRunable(GiftExchangeHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {

			SystemClock.sleep(500);
			// 创建请求报文
			GiftExchangeRspBean shuangzhengRspBean = new GiftExchangeRspBean();
			shuangzhengRspBean.yhid = Constants.m_user_infor.m_userifor
					.getyhid();
			shuangzhengRspBean.token = Constants.m_user_infor.m_userifor
					.gettoken();	
			// The page number is read when the thread runs, so the value the listener set just
			// before start() is used; for page 2 the path is lpdh/cx?page=2&per_page= followed by
			// Constants.PAGE_SIZE.
			String page_query = String.format("lpdh/cx?page=%d&per_page=%d", page_loade_number,Constants.PAGE_SIZE);
			String m_md_result = m_Connection.postDataSerial(new RequestBean(shuangzhengRspBean.toJsonString(),
					this.getClass().getName(), Constants.MARK_GIFT_EXCHANGEHISTORY),page_query);
			// A null reply from postDataSerial, a parse exception and a null parsed bean all end
			// as RELASH_FAIL.
			if (null == m_md_result) {
				activity.mHandler.sendEmptyMessage(RELASH_FAIL);
			} else {
				GiftExchangeHistoryRsp rsp;
				try {
					rsp = BaseRspBean
							.fromJson(m_md_result, GiftExchangeHistoryRsp.class);
				} catch (Exception e) {
					e.printStackTrace();
					activity.mHandler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				if (null == rsp) {
					activity.mHandler.sendEmptyMessage(RELASH_FAIL);
				} else {// 转换成功
					// Only the first character of the code picks the branch: codes starting with 1
					// carry data, while codes starting with 0 break out of the switch and, like
					// any other code, reach the RELASH_FAIL below; code 01 calls tokenisInvalid()
					// first.
					switch (rsp.getcode().charAt(0)) {
					case '0':
						if(rsp.getcode().equals("01")){//无效的token
							tokenisInvalid();
						}
						break;
					case '1':
						if (null == rsp.results) {// 请求结果错误
							activity.mHandler.sendEmptyMessage(RELASH_FAIL);
							return;
						}
						Message msg = activity.mHandler.obtainMessage();
						// A short first page means no further pages, while a full one clears
						// isfinish so pull-up works again after a pull-down.
						if (page_loade_number == 1) {
							msg.what = ADD_ITEM_TO_LIST;
							if(rsp.results.size() < Constants.PAGE_SIZE){
								isfinish = true;
							}else{
								
								isfinish = false;
							}
							
						}else {
							// If a later page comes back short, say page 3 with fewer rows than
							// Constants.PAGE_SIZE, the counter drops back to 2 and isfinish is
							// set, yet those rows are still sent to be appended.
							if(rsp.results.size() < Constants.PAGE_SIZE){
								page_loade_number--;
								isfinish = true;
							}else{
								isfinish = false;
							}
							msg.what = MORE_ITEM_TO_LIST_FINISH;
						}
						msg.obj = rsp;
						activity.mHandler.sendMessage(msg);
						// Returning here skips the failure message after the switch.
						return;
					default:
					}
					// 接收报文不正确
					activity.mHandler.sendEmptyMessage(RELASH_FAIL);
				}
			}

			return;
		}
	}
	class GiftExchangeHistoryHandler extends Handler {

		private GiftExchangeHistoryActivity activity;

		public GiftExchangeHistoryHandler(GiftExchangeHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every branch dismisses the loading dialog if it is showing and ends the
			// pull-to-refresh animation, so the list stops spinning after any reply.
			switch (msg.what) {
			case RELASH_FAIL: {
				// A failed pull-up gives back its page so the next pull-up asks for it again.
				if (page_loade_number > 1) {
					page_loade_number--;
				}
				ToastUtil.showToast(activity, R.string.obtain_data_fail);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				listview.onRefreshComplete();
			}

				break;
			case ADD_ITEM_TO_LIST: {
				// Clearing before addAll makes a first-page result replace everything shown,
				// including pages appended earlier.
				mDataSrcs.clear();
				GiftExchangeHistoryRsp rsp;
				rsp = (GiftExchangeHistoryRsp) msg.obj;
				mDataSrcs.addAll(rsp.results);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				mAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
			}

				break;
			case MORE_ITEM_TO_LIST_FINISH:{
				GiftExchangeHistoryRsp rsp;
				rsp = (GiftExchangeHistoryRsp) msg.obj;
				mDataSrcs.addAll(rsp.results);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				mAdapter.notifyDataSetChanged();
				listview.onRefreshComplete();
			}
				break;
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
		default:
			break;
		}

	}



	/**
	 * Backs the list with the activity's mDataSrcs; each row view is inflated once and reused
	 * through a ViewHolder kept in its tag.
	 */
	class MyListViewAdapter extends BaseAdapter {
		private GiftExchangeHistoryActivity activity;
		Bitmap newBitmapdefault1;
		private LruCache<String, Bitmap> mMemoryCache;
		// 构造函数
		public MyListViewAdapter(GiftExchangeHistoryActivity activity) {
			this.activity = activity;
			newBitmapdefault1 = BitmapFactory.decodeResource(
					activity.getResources(),R.drawable.default_picture3);
			// 获取应用程序最大可用内存
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// The budget is in KB and is an eighth of the maximum heap, so a 64 MB heap gives 8192.
			int cacheSize = maxMemory / 8;
			// sizeOf returns kilobytes to match the budget's unit: a 100 by 100 ARGB_8888 bitmap
			// has 400 row bytes, so 400 × 100 / 1024 gives 39.
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// 重写此方法以衡量每张图片的大小，默认返回图片数量。
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}
		@Override
		public void notifyDataSetChanged() {
			// Before the list redraws, the empty-state layout is shown when mDataSrcs has no rows
			// and hidden otherwise, so an empty first page shows the text set in onCreate.
			if (mDataSrcs != null) {
				if (mDataSrcs.size() == 0) {

					activity.webview_list_error_rl.setVisibility(View.VISIBLE);
				} else {
					activity.webview_list_error_rl.setVisibility(View.GONE);
				}
			}
			super.notifyDataSetChanged();
		}

		// 返回listview条目的个数
		@Override
		public int getCount() {
			return mDataSrcs == null ? 0 : mDataSrcs.size();
		}

		// 返回listview条目的内容
		@Override
		public Object getItem(int position) {
			return mDataSrcs == null ? null : mDataSrcs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A null convertView means no recycled row is available; the child lookups then run
			// once per inflated view rather than on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(GiftExchangeHistoryActivity.this,
						R.layout.item_gift_exchange_history, null);
				holder.cards_pic_image = (ImageView) convertView
						.findViewById(R.id.cards_pic_image);
				holder.new_text_title = (TextView) convertView
						.findViewById(R.id.new_text_title);
				holder.price_text = (TextView) convertView
						.findViewById(R.id.new_gift_change_price_text);
				holder.exchange_time = (TextView) convertView
						.findViewById(R.id.new_exchange_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the title lpm and time sj are written, so a recycled row keeps whatever its
			// other views already hold.
			holder.new_text_title.setText(mDataSrcs.get(position).lpm);
			holder.exchange_time.setText(mDataSrcs.get(position).sj);

			return convertView;
		}

		private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			// A bitmap is stored only when its key is absent and the bitmap is non-null, so the
			// first bitmap cached for a key is kept.
			if (getBitmapFromMemCache(key) == null) {
				if (bitmap != null)
					mMemoryCache.put(key, bitmap);
			}
		}

		private Bitmap getBitmapFromMemCache(String key) {
			return mMemoryCache.get(key);
		}

	}
	/**
	 * Holds the child views of one item_gift_exchange_history row.
	 */
	class ViewHolder {
		ImageView cards_pic_image;
		TextView new_text_title;
		TextView price_text;
		TextView exchange_time;
	}
}
