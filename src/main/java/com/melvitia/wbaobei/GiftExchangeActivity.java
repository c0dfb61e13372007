/*
 * Shows a paged list of gifts that can be bought with the user's 卫豆 balance, and submits an
 * exchange for the gift the user picks. onCreate sets up the views and starts
 * DownloadThreadRunable on a plain thread. That runnable posts the request, parses the reply and
 * reports to GiftExchangeHandler as ADD_ITEM_TO_LIST, MORE_ITEM_TO_LIST_FINISH or RELASH_FAIL; the
 * handler fills mDataSrcs on the UI thread and refreshes MyGridViewAdapter. The adapter puts a
 * header row at position 0, so every list position is one more than its index in mDataSrcs.
 * giftExchangNow checks the stored last-exchange time, the activity window and the balance, then
 * SaveGiftExchangeAsyncTask posts the exchange and updates the local counts.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.GiftExchangeDeails;
import com.melvitia.comm.bean.GiftExchangeReBean;
import com.melvitia.comm.bean.GiftExchangeRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.listener.OnImageDownload;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.util.ImageDownloaderNews;
import com.melvitia.wbaobei.util.MD5String;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftExchangeActivity extends NetCommonActivity implements View.OnClickListener {
	private PullToRefreshListView gridview;
	/**
	 * Text for the header row: built from the first result's start and end dates on a first-page
	 * load, or set to a not-started message when the first page has no results.
	 */
	private String activity_date = "";//活动日期
	/**
	 * Raw timestamps copied from the first result on each successful load; giftExchangNow parses
	 * them with "yy-MM-dd HH:mm:ss", so they stay null until a load with results arrives.
	 */
	private String stratDate;//活动开始日期
	private String endDate;//活动结束日期
	/**
	 * Balance shown in the header and checked before an exchange; lowered locally and written back
	 * to the shared user info after a successful exchange.
	 */
	private int weidouCount;//用户我的卫豆
	/**
	 * One-based page that the download runnable requests; it is raised before a pull-up load and
	 * lowered again when that page fails or comes back short.
	 */
	private int page_loade_number = 1;//兑换礼品记录下拉刷新页码
	/**
	 * Set by the runnable when a page returns fewer than Constants.PAGE_SIZE results; while it is
	 * true, pull-up only ends the refresh and shows a toast.
	 */
	private boolean isfinish = false;// 判断数据是否到底了
	private Button gift_exchange_now; 
	private GiftExchangeHandler mHandler;
	private DownloadThreadRunable m_DownloadThreadRunable;
	private List<GiftExchangeDeails> mDataSrcs;
	private MyGridViewAdapter adapter;
	/**
	 * Serves both as the preferences file name and as the key holding the time of the last
	 * successful exchange.
	 */
	public static final String IS_ONE_USER_ONE_EXCHANGE_DATE = "IS_ONE_USER_ONE_EXCHANGE_DATE";
	LoadingDialog dialog ;
	ImageDownloaderNews mDownloader;
	private SharedPreferences shared;
	private OnMyCheckChangedListener mCheckChange;
	/**
	 * Index into mDataSrcs of the chosen gift: the list position minus one for the header row, so
	 * position 1 maps to index 0.
	 */
	private int selectBabyIndex = 0;
	private Connection m_Connection;
	/**
	 * Message codes sent from the download runnable to GiftExchangeHandler: first page, failure
	 * and later page.
	 */
	public static final int ADD_ITEM_TO_LIST = 0;
	public static final int RELASH_FAIL = 1;// 刷新
	public static final int MORE_ITEM_TO_LIST_FINISH = 2;
	private RelativeLayout webview_list_error_rl;
	/**
	 * Time in ms of the last accepted tap on the exchange button; taps that follow within 800 ms
	 * are refused.
	 */
	private long lastClick;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftexchange);
		RelativeLayout relativeLayoutTop=(RelativeLayout) findViewById(R.id.main_head_title);
        TextView txtViewcenter=(TextView)  relativeLayoutTop.findViewById(R.id.txtViewcenter);
        ImageButton imgBtnBack=(ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
        Button buttonRight=(Button) relativeLayoutTop.findViewById(R.id.buttonRight);
        
		txtViewcenter.setVisibility(View.VISIBLE);
        imgBtnBack.setVisibility(View.VISIBLE);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);
        buttonRight.setText("记录");
        imgBtnBack.setOnClickListener(this);
        txtViewcenter.setText("兑换礼品");
        
		webview_list_error_rl = (RelativeLayout) findViewById(R.id.webview_list_error_rl);
		TextView	webview_list_error_tv = (TextView) findViewById(R.id.webview_list_error_tv);
		webview_list_error_tv.setText("暂无礼品活动，敬请期待!");
		gift_exchange_now = (Button) findViewById(R.id.gift_exchange_now);
		gift_exchange_now.setOnClickListener(this);
		gridview = (PullToRefreshListView) findViewById(R.id.gift_change_gridview);
		PullToRefreshChangeFontAddDate.PullToRefreshChangeListView(gridview);
		gridview.setOnRefreshListener(new MyMedalGridViewListener());
		// The balance is read once here; after that it changes only through successful exchanges
		// made in this activity.
		weidouCount = Constants.m_user_infor.m_userifor.wds;
		m_Connection = Connection.getConnection();
		mDataSrcs = new ArrayList<GiftExchangeDeails>();
		adapter = new MyGridViewAdapter(this);
		// The listener turns a clicked list position into a data index, e.g. a click on position 3
		// gives selectBabyIndex 2.
		setOncheckChanged(new OnMyCheckChangedListener() {
			@Override
			public void setSelectID(int selectID) {
				selectBabyIndex = selectID -1;
			}
		});
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row, so taps there leave the selection as it is.
				if (position < 1) {
					return;
				}
				if(mCheckChange != null){
					mCheckChange.setSelectID(position);
				}
				// The adapter keeps the list position itself, not the data index, because getView
				// compares it with its own position argument.
				adapter.setSelectID(position);
				adapter.notifyDataSetChanged();
			}
		});
		
		m_DownloadThreadRunable = new DownloadThreadRunable(this);
		mHandler = new GiftExchangeHandler(this);
		// The dialog stays up until the handler receives any of its three messages and dismisses
		// it.
		dialog = new LoadingDialog(this);
		dialog.show();
		new Thread(m_DownloadThreadRunable).start();
		
	}
	/*
	 * 格式化日期工具方法
	 */
	public String formatDate(String date){
		String[] dateStr = date.split("-");
		 return  dateStr[0]+"年"+dateStr[1]+"月"+dateStr[2]+"日";
	}
	
	class MyMedalGridViewListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// 下拉刷新
			page_loade_number = 1;
			// Page 1 makes the runnable report ADD_ITEM_TO_LIST, which clears the list before
			// refilling it, so pull-down replaces the data instead of appending.
			new Thread(m_DownloadThreadRunable).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			if (!isfinish) {// 当前页面数据没加载到底部 可以继续加载
				// The page is raised before the request starts; the runnable (for a short page) or
				// the RELASH_FAIL branch (for a failure) lowers it again.
				page_loade_number++;
				new Thread(m_DownloadThreadRunable).start();
			} else {
				gridview.onRefreshComplete();
				ToastUtil.showToast(GiftExchangeActivity.this,
						R.string.data_no_more);
			}
		}

	}
	/**
	 * Worker run on a new Thread for each load; it reads page_loade_number, writes isfinish, and
	 * touches the UI only through messages to mHandler.
	 */
	class DownloadThreadRunable implements Runnable{
		GiftExchangeActivity m_Activity;
		
		DownloadThreadRunable(GiftExchangeActivity _Activity){
			this.m_Activity = _Activity;
		}
		
		@Override
		public void run() {
			// A 500 ms pause on the worker thread precedes every request.
			SystemClock.sleep(500);
			GiftExchangeRspBean giftExchangeRspBean = new GiftExchangeRspBean();
			giftExchangeRspBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
			giftExchangeRspBean.token =Constants.m_user_infor.m_userifor.gettoken();
			// Paging goes in the query string, e.g. page 2 with Constants.PAGE_SIZE results per
			// page.
			String page_query = String.format("lpdh/fy?page=%d&per_page=%d",page_loade_number,Constants.PAGE_SIZE);
			String result = m_Connection.postDataSerial(new RequestBean(giftExchangeRspBean.toJsonString(),
					getClass().getName(), Constants.MARK_GIFT_EXCHANGE),page_query );
			// A null reply, a parse exception and a null bean all end in RELASH_FAIL, so the UI
			// thread still ends the refresh and dismisses the dialog.
			if (result == null) {
				m_Activity.mHandler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
	    	GiftExchangeRspBean ss;
			try {
				ss = BaseRspBean.fromJson(result,GiftExchangeRspBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				m_Activity.mHandler.sendEmptyMessage(RELASH_FAIL);
			    return ;
			}
			if (ss == null) {
				m_Activity.mHandler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			// Only the first character of the code picks the branch: '1' is success; a code
			// starting with '0' fails, and the exact code "01" also calls tokenisInvalid first.
			char resultcode = ss.getcode().charAt(0);
			switch (resultcode) {
			case '1':
				if (ss.results == null) {
					m_Activity.mHandler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				Message msg1 = m_Activity.mHandler.obtainMessage();
				if (page_loade_number == 1) {
					msg1.what = ADD_ITEM_TO_LIST;
					// A page shorter than PAGE_SIZE marks the end, e.g. with PAGE_SIZE 10, a reply
					// of 7 results sets isfinish and later pull-ups load nothing.
					if (ss.results.size() < Constants.PAGE_SIZE) {
						isfinish = true;
					} else {
						isfinish = false;
					}
				} else {
					if (ss.results.size() < Constants.PAGE_SIZE) {
						// After a short later page, the counter is kept at the last full page that
						// was loaded.
						page_loade_number -= 1;
						isfinish = true;
					} else {
						isfinish = false;
					}
					msg1.what = MORE_ITEM_TO_LIST_FINISH;
				}
				msg1.obj = ss;
				m_Activity.mHandler.sendMessage(msg1);
				return;
			case '0':
				if (ss.getcode().equals("01")) {
					tokenisInvalid();
				}
				break;
			default:
				break; 
			}
	    	// Every code other than '1' reaches this point, including after the token handling.
	    	m_Activity.mHandler.sendEmptyMessage(RELASH_FAIL);
		}
	}
	
	/**
	 * Created in onCreate, so it handles messages on the UI thread; every change that a load makes
	 * to mDataSrcs, the dates and the views happens here.
	 */
	class GiftExchangeHandler extends Handler {
		public GiftExchangeActivity m_Activity;

		GiftExchangeHandler(GiftExchangeActivity _Activity) {
			this.m_Activity = _Activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MORE_ITEM_TO_LIST_FINISH:
				GiftExchangeRspBean giftexchangeList2 = (GiftExchangeRspBean) msg.obj;
				// Only the first element of results is read; its mxList holds the gifts, which are
				// appended after those already loaded.
				if (giftexchangeList2.results != null && giftexchangeList2.results.size() != 0) {//判断集合不为空
					stratDate = giftexchangeList2.results.get(0).kssj;
					endDate = giftexchangeList2.results.get(0).jzsj;
						for(int i = 0 ; i < giftexchangeList2.results.get(0).mxList.size(); i++){
							GiftExchangeDeails deail = new GiftExchangeDeails();
							deail =  giftexchangeList2.results.get(0).mxList.get(i);
							mDataSrcs.add(deail);
						}
					
					adapter.notifyDataSetChanged();
					
				}else{
					ToastUtil.showToast(GiftExchangeActivity.this, R.string.obtain_data_fail);
				}
				gridview.onRefreshComplete();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case ADD_ITEM_TO_LIST:
				// The list is cleared before the new page is read, so a first-page load with no
				// results leaves it empty.
				mDataSrcs.clear();
				GiftExchangeRspBean giftexchangeList = (GiftExchangeRspBean) msg.obj;
				if (giftexchangeList.results != null && giftexchangeList.results.size() != 0) {//判断集合不为空
					stratDate = giftexchangeList.results.get(0).kssj;
					endDate = giftexchangeList.results.get(0).jzsj;
					// Each timestamp is cut at its first space, so the header shows only the date
					// parts.
					activity_date = "活动时间:"+formatDate(stratDate.split(" ")[0])+"-"+ formatDate(endDate.split(" ")[0]);
						for(int i = 0 ; i < giftexchangeList.results.get(0).mxList.size(); i++){
							GiftExchangeDeails deail = new GiftExchangeDeails();
							deail =  giftexchangeList.results.get(0).mxList.get(i);
							mDataSrcs.add(deail);
						}
					// The exchange button appears only after a first page with results has loaded.
					gift_exchange_now.setVisibility(View.VISIBLE);
					
					adapter.notifyDataSetChanged();
				}else{
					// An empty first page leaves mDataSrcs empty, so the adapter shows the error
					// layout under the header.
					activity_date = "活动暂未开始 敬请期待";
					adapter.notifyDataSetChanged();
				}
				gridview.onRefreshComplete();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				
				break;
			case RELASH_FAIL:
				// Undoes the pull-up page increase, so the next pull-up asks for the same page
				// again.
				if (page_loade_number > 1) {
					page_loade_number--;
				}
				ToastUtil.showToast(GiftExchangeActivity.this, R.string.obtain_data_fail);
				gridview.onRefreshComplete();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
				}
			}
		}
	
	/**
	 * Row 0 is a header showing the balance and the activity date; rows 1 to n show mDataSrcs at
	 * index position - 1. Gift images are looked up first in a memory LRU, then in a file under
	 * PIC_PATH_NEWS named by the MD5 of tpdz, and only then downloaded.
	 */
	class MyGridViewAdapter extends BaseAdapter{
		private  final int TYPE_1 = 0;
		private  final int TYPE_2 = 1;
		private GiftExchangeActivity mContext;
		/**
		 * Starts at 1 so the first gift is drawn as checked, matching the default selectBabyIndex
		 * of 0.
		 */
		private int selectID = 1;
		private LruCache<String, Bitmap> mMemoryCache;
		Bitmap newBitmapdefault1 ;
		
		public MyGridViewAdapter(GiftExchangeActivity context){
			this.mContext = context;
			newBitmapdefault1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_picture1);
			// Both the cache limit and sizeOf are in KB, so the units match; e.g. a 64 MB heap
			// gives 65536 KB and a cache of 8192 KB.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			int cacheSize = maxMemory / 8;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}
		
		/*
		 * 判断数据源是否为0 如果为0 显示空布局
		 */
		@Override
		public void notifyDataSetChanged() {
			// The empty-state layout is switched here, so every refresh, including those after
			// image downloads, keeps it in step with mDataSrcs.
			if(mDataSrcs != null){
				if(mDataSrcs.size() == 0){
					
					mContext.webview_list_error_rl.setVisibility(View.VISIBLE);
				}else{
					mContext.webview_list_error_rl.setVisibility(View.GONE);
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One extra row for the header, so the header still shows when there are no gifts.
			return mDataSrcs == null ? 0 :mDataSrcs.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mDataSrcs == null ? null : mDataSrcs.get(position);
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled header views and gift views from being handed to the
			// wrong kind of row.
			return position == 0 ? TYPE_1 :  TYPE_2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
        
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			HeadGridHolder headHolder = null ;
			int type = getItemViewType(position);
			// Each holder is made together with its view and stored as the view's tag; a recycled
			// view of the same type reuses it.
			if(convertView == null){
				if (type == TYPE_1) {//代表这是头部
					headHolder = new HeadGridHolder();
					convertView = View.inflate(GiftExchangeActivity.this, R.layout.item_gift_change_grid_view_head, null);
					headHolder.weidou_count = (TextView) convertView.findViewById(R.id.gift_change_weidou_count);
					headHolder.date_text= (TextView) convertView.findViewById(R.id.gift_change_activity_date_text);
					convertView.setTag(headHolder);
				}else{
					holder = new GridHolder();
					convertView = View.inflate(GiftExchangeActivity.this, R.layout.item_gift_change_grid_view, null);
					holder.grid_view_img =(ImageView) convertView.findViewById(R.id.item_grid_view_img);
					holder.grid_view_describe = (TextView) convertView.findViewById(R.id.gift_change_items_describe_text);
					holder.grid_view_price = (TextView) convertView.findViewById(R.id.gift_change_items_price_text);
					holder.grid_view_ischeck = (ImageView) convertView.findViewById(R.id.gift_change_items_ischeck);
					holder.grid_view_residue_count = (TextView) convertView.findViewById(R.id.gift_change_items_residue_count_text);
					convertView.setTag(holder);
				}
			}else{
				if (type == TYPE_1) {
					headHolder = (HeadGridHolder) convertView.getTag();
				}else{
					holder = (GridHolder) convertView.getTag();	
				}
			}
			if (type == TYPE_1) {
				headHolder.weidou_count.setText(""+weidouCount);
				headHolder.date_text.setText(activity_date);
			}else{
				holder.grid_view_describe.setText(mDataSrcs.get(position - 1).lpm);
				holder.grid_view_price.setText(""+mDataSrcs.get(position - 1).wd);
				// Remaining count is zsl - ydsl, e.g. 20 in total with 5 taken shows "仅剩15份".
				holder.grid_view_residue_count.setText("仅剩"+(mDataSrcs.get(position - 1).zsl-mDataSrcs.get(position - 1).ydsl)+"份");
				// selectID holds a list position, so it is compared with position directly,
				// without the minus one.
				if(selectID == position){
					holder.grid_view_ischeck.setImageResource(R.drawable.checkbox_pressed);
				}else{
					holder.grid_view_ischeck.setImageResource(R.drawable.checkbox_normal);
				}
				// The tag is cleared first, so a recycled view can no longer be found by a
				// download started for its earlier image.
				holder.grid_view_img.setTag("");
				if(mDataSrcs.get(position - 1).tpdz != null && !mDataSrcs.get(position - 1).tpdz.isEmpty()){
					// The MD5 of the image path serves both as the memory-cache key and as the
					// file name on disk.
					final String MD5string = MD5String.getMD5(mDataSrcs.get(position - 1).tpdz);// 查找图片的缓存
					Bitmap bitmap = getBitmapFromMemCache(MD5string);
					if (bitmap != null) {
						holder.grid_view_img.setImageBitmap(bitmap);
					}else{
					String str_path_thumbnail = UserInfoBean.PIC_PATH_NEWS +MD5string;
					FileInputStream fisthumbnail;
					try {// 没有找到对应路径的图片就去下载
						fisthumbnail = new FileInputStream(str_path_thumbnail);
						// A bitmap decoded from the file also goes into the memory cache, so later
						// rows skip the disk read.
						Bitmap bitmapold = BitmapFactory.decodeStream(fisthumbnail);
						try {
							fisthumbnail.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						addBitmapToMemoryCache(MD5string, bitmapold);// 放到内存中
						holder.grid_view_img.setImageBitmap(bitmapold);
					} catch (FileNotFoundException e) {
						// When no file exists, the placeholder is shown, the view is tagged with
						// the key, and a download starts for that view.
						holder.grid_view_img.setImageBitmap(newBitmapdefault1);
						e.printStackTrace();
						if (mContext.mDownloader == null) {
							mContext.mDownloader = new ImageDownloaderNews();
						}
						holder.grid_view_img.setTag(MD5string);
						if (mContext.mDownloader != null) {
							mContext.mDownloader
									.imageDownload(
											"http://admin.example/"
											+ mDataSrcs.get(position - 1).tpdz,
											holder.grid_view_img, MD5string,
											mContext, new OnImageDownload() {
												@Override
												public void onDownloadSucc(Bitmap bitmap,String c_url,ImageView mimageView) {
													// The view is looked up by tag; if the row has since
													// been recycled for another image, its tag has
													// changed and nothing is updated. The new bitmap is
													// cached, and the adapter refresh then draws it from
													// the cache.
													ImageView imageView = (ImageView) mContext.gridview
															.findViewWithTag(c_url);
													if (imageView != null) {
														if (bitmap == null) {
															imageView.setImageBitmap(newBitmapdefault1);
														}
														addBitmapToMemoryCache(
																MD5string, bitmap);
														imageView.setTag("");
														adapter.notifyDataSetChanged();
													}
												}
											});
						}

					}
				}
				}
			}
			return convertView;
		}
		
		public void setSelectID(int position){
			selectID = position;
		}
		
		private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			// Only the first bitmap stored under a key is kept, and a null bitmap is never stored.
			if (getBitmapFromMemCache(key) == null) {
				if (bitmap != null) {
					mMemoryCache.put(key, bitmap);
				}
			}
		}

		private Bitmap getBitmapFromMemCache(String key) {
			return mMemoryCache.get(key);
		}
	}
	
	
	/**
	 * Views of one gift row, kept in the row's tag so a recycled row skips findViewById.
	 */
	class GridHolder{
		ImageView grid_view_img;//兑换礼品图片
		ImageView grid_view_ischeck;//兑换礼品是否选中
		TextView grid_view_describe;//兑换礼品简述
		TextView grid_view_price;//兑换礼品价格
		TextView grid_view_residue_count;//兑换礼品剩余份数
	}
	/**
	 * Views of the header row: balance and activity date.
	 */
	class HeadGridHolder{
		TextView weidou_count;
		TextView date_text;
	}

	@Override
	public void netResultFailedNotShow(String result, int requestID) {
		super.netResultFailedNotShow(result, requestID);
	}

	@Override
	public void netResultFailedShow(String result, int requestID) {
		super.netResultFailedShow(result, requestID);
	}

	/**
	 * These callbacks only pass on to NetCommonActivity; the requests in this activity call
	 * m_Connection directly and handle their own replies.
	 */
	@Override
	public void netResultSuccess(String result, int requestID) {
		super.netResultSuccess(result, requestID);
	}
	

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.gift_exchange_now://换礼物
			// Only a tap accepted as an exchange updates lastClick, so refused taps do not extend
			// the 800 ms window.
			if(System.currentTimeMillis() - lastClick <= 800){
				ToastUtil.showToast(GiftExchangeActivity.this,R.string.giftexchange_now);	
			}else{
			giftExchangNow();
			 lastClick = System.currentTimeMillis();
			}
			break;
		case R.id.imgBtnBack://返回
			onBackPressed();
			break;
		case R.id.buttonRight://兑换历史
			// The right header button opens the exchange history.
			Intent intentu = new Intent(GiftExchangeActivity.this,GiftExchangeHistoryActivity.class);
			startActivity(intentu);
			break;
		default:
			break;
		}
	}
	/*
	 * 判断时间 用于判断当前时间是否在这段时间内-1：< 0：= 1：>
	 */
	public int CompareCurrentTime(String stratDate,Date date){
		int result = 2;
		SimpleDateFormat sdf =   new SimpleDateFormat( "yy-MM-dd HH:mm:ss" );
		try {
			Date stratDates = sdf.parse(stratDate);
			result = stratDates.compareTo(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/*
	 * 判断时间 用于判断两个时间的比较-1：< 0：= 1：>
	 */
	public int CompareToTime(String stratDate,String date){
		int result = 2;
		SimpleDateFormat sdf =   new SimpleDateFormat( "yy-MM-dd HH:mm:ss" );
		try {
			Date stratDates = sdf.parse(stratDate);
			Date endDates = sdf.parse(date);
			result = stratDates.compareTo(endDates);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void giftExchangNow(){
		// The preferences are fetched here before the task starts, because onPostExecute writes
		// the exchange time through this same field.
		shared = getSharedPreferences(IS_ONE_USER_ONE_EXCHANGE_DATE);
		String exchange_date = shared.getString(IS_ONE_USER_ONE_EXCHANGE_DATE, "");
			if(!TextUtils.isEmpty(exchange_date) && exchange_date != null){
				// The exchange is refused when the stored time lies strictly after stratDate and
				// before endDate, which allows one exchange per activity period.
				if(CompareToTime(stratDate, exchange_date) == -1 && CompareToTime(endDate, exchange_date) == 1){
					ToastUtil.showToast(GiftExchangeActivity.this, "每位用户一次活动只能兑换一次");
					return;
				}
			}
		
			// The current time must be strictly after the start and strictly before the end; when
			// either date is missing or unparsable, the compare returns 2 and the not-in-time
			// toast shows.
			if(CompareCurrentTime(stratDate, new Date()) == -1 && CompareCurrentTime(endDate, new Date()) == 1){//在活动时间内
				// selectBabyIndex starts at 0, so with no tap the first gift is the one exchanged.
				GiftExchangeDeails deail = mDataSrcs.get(selectBabyIndex);
				if(deail.wd > weidouCount){
					ToastUtil.showToast(GiftExchangeActivity.this, "卫豆数不足");
					return;
				}else if(deail.zsl-deail.ydsl<=0){
					ToastUtil.showToast(GiftExchangeActivity.this, "该商品已无兑换");
				}else{
					dialog.show();
					GiftExchangeReBean m_gift_exchange = new GiftExchangeReBean();
					m_gift_exchange.yhid = Constants.m_user_infor.m_userifor.getyhid();
					m_gift_exchange.token = Constants.m_user_infor.m_userifor.gettoken();
					m_gift_exchange.lphdzbid = deail.lphdzbid;
					m_gift_exchange.lpid = deail.lpid;
					// The request runs off the UI thread; the dialog shown above is dismissed in
					// onPostExecute on every path.
					SaveGiftExchangeAsyncTask task = new SaveGiftExchangeAsyncTask();
					task.execute(m_gift_exchange);
				}
			}else{
				ToastUtil.showToast(GiftExchangeActivity.this, "不在活动时间内,敬请期待");
			}
		
	}
	
	 /**
	  * Posts the exchange in doInBackground and handles the reply in onPostExecute on the UI
	  * thread.
	  */
	 class SaveGiftExchangeAsyncTask extends AsyncTask<GiftExchangeReBean, Void, String>{
		@Override
		protected String doInBackground(GiftExchangeReBean... params) {
			SystemClock.sleep(500);
			String result = null;
			 result = m_Connection.postDataSerial(
					new RequestBean(params[0].toJsonString(), getClass().getName(), Constants.MARK_SAVE_GIFT_EXCHANGE),
						"lpdh/save");
			return result;
		}
		
		 @Override
		 protected void onPostExecute(String result){
			 super.onPostExecute(result);
			 if (result == null) {
				 ToastUtil.showToast(GiftExchangeActivity.this, "兑换失败");
				 if (dialog.isShowing()) {
					 dialog.dismiss();
				 }
				return;
			}
			GiftExchangeRspBean ss = new GiftExchangeRspBean();
			try {
				ss = BaseRspBean.fromJson(result,GiftExchangeRspBean.class);
			} catch (Exception e) {
				ToastUtil.showToast(GiftExchangeActivity.this, "解析失败");
				e.printStackTrace();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			    return ;
			}
			// '1' is success; '0' and '9' show the server message, and the exact code "01" also
			// calls tokenisInvalid; any other code only dismisses the dialog.
			char resultcode = ss.getcode().charAt(0);
			switch (resultcode) {
			case '1':
				GiftExchangeDeails deail = mDataSrcs.get(selectBabyIndex);
				// The balance and taken count are updated locally instead of reloading, e.g. a
				// balance of 100 and a 30-point gift leave 70, and the header and remaining count
				// are redrawn.
				weidouCount = weidouCount-deail.wd;
				Constants.m_user_infor.m_userifor.wds = weidouCount;
				mDataSrcs.get(selectBabyIndex).ydsl = deail.ydsl+1;
				SimpleDateFormat sdf =   new SimpleDateFormat( "yy-MM-dd HH:mm:ss" );
				// This is the format CompareToTime parses, so the next giftExchangNow can compare
				// this time with the activity window.
				String nowDate = sdf.format(new Date());
				shared.edit().putString(IS_ONE_USER_ONE_EXCHANGE_DATE, nowDate).commit();
				adapter.notifyDataSetChanged();
				ToastUtil.showToast(GiftExchangeActivity.this, "兑换成功");
				break;
			case '0':
			case '9':
				ToastUtil.showToast(GiftExchangeActivity.this, ss.getMessage());
				if (ss.getcode().equals("01")) {
					tokenisInvalid();
				}
				break;
			default:
				break;
			}
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		 }
	 }

	/**
	 * Keeps one listener, which onItemClick calls with the clicked position; onCreate registers
	 * one that sets selectBabyIndex.
	 */
	public void setOncheckChanged(OnMyCheckChangedListener l){
		mCheckChange = l;
	}
	/**
	 * Callback that receives a clicked list position, including the header offset.
	 */
	public interface OnMyCheckChangedListener{
		public void setSelectID(int selectID);
	}
}
