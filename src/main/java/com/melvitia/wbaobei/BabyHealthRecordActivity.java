/*
 * Shows the current baby's health records as a paged list of cards fetched from the server, with
 * up to four thumbnail pictures per card and a selection mode for deleting records. onCreate and
 * the pull-to-refresh listener start DownloadThreadRunable on a new thread; it posts a paging
 * query and hands the parsed reply to BabyHealthRecord_Handler on the UI thread, which rebuilds
 * mDatasformnet and refills GoogleCardsAdapter from it. The shared page_loade_number and isfinish
 * fields carry paging state between the listener, the runnable and the handler. Deleting runs
 * DelTask, which asks the server to delete each checked record and then removes the confirmed ones
 * from the adapter. A record added in AddBabyHealthRecordActivity comes back through
 * onActivityResult and is inserted at the top of the list.
 */
package com.melvitia.wbaobei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.DelblReqBean;
import com.melvitia.comm.bean.DelblRspBean;
import com.melvitia.comm.bean.QueryPagingReBean;
import com.melvitia.comm.bean.QueryPagingRspListBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.db.dao.LocalDBManager;
import com.melvitia.db.model.BabyHealthRecord;
import com.melvitia.db.model.UserLog;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.ImgTextButton;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.listener.OnDismissCallback;
import com.melvitia.wbaobei.listener.OnImageDownload;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.ImageDownloader;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: BabyHealthRecordActivity 
 * @Description: 宝贝健康档案主页
 *
 */
public class BabyHealthRecordActivity extends NetCommonActivity implements View.OnClickListener,OnDismissCallback{
	/**
	 * Set by the download runnable when a page returns fewer than Constants.PAGE_SIZE results;
	 * onPullUpToRefresh then stops requesting pages and shows the "no more data" toast. It is
	 * written on the worker thread and read on the UI thread.
	 */
	private boolean isfinish = false;
	private PullToRefreshListView listView;  //下拉刷新 
	LoadingDialog dialog;			//提示框
	BabyHealthRecord_Handler m_BabyHealthRecord_Handler;//接口数据回调
	LocalDBManager m_LocalDBManager;
	private List<BabyHealthRecord> mDatas = new ArrayList<BabyHealthRecord>(); //数据源
	/**
	 * Records built from server replies. The first page clears it and later pages append to it,
	 * and the adapter is refilled from it as a whole, so anything removed from the adapter must
	 * also be removed here or the next refill brings it back.
	 */
	private List<BabyHealthRecord> mDatasformnet = new ArrayList<BabyHealthRecord>();
	/**
	 * 1-based page index put into the query string. Pull-up raises it before the request, and it
	 * is lowered again when a later page comes back short or when a load fails while it is above
	 * 1.
	 */
	private int page_loade_number=1;
    /**
     * True while selection mode is on. It is static, so it is reset in onCreate. getView reads it
     * to show the checkbox area, and it clears every bound record's check mark while the flag is
     * false.
     */
    static boolean ishow=false;
	Connection m_Connection;
	private GoogleCardsAdapter mGoogleCardsAdapter;
	private static String TAG = "BabyHealthRecordActivity";
	private ImgTextButton baby_sel;	//选择
	private ImgTextButton baby_add;	//增加
	private ImgTextButton baby_del;	//删除
	/**
	 * Message codes for BabyHealthRecord_Handler. ADD_ITEM_TO_LIST is also used as the request
	 * code for starting AddBabyHealthRecordActivity.
	 */
	public static final int ADD_ITEM_TO_LIST = 0;
	public static final int ADD_ITEM_TO_LIST_FINISH=1;
	public static final int RELASH_FAIL=2;
	public static final int ADD_ITEM_TO_LIST_LOADMORE=5;
	/**
	 * Created lazily by getView the first time a picture has neither a thumbnail file nor an
	 * original file on disk.
	 */
	ImageDownloader mDownloader; //图片下载实例
	
	/**
	 * One runnable instance is reused. Every load starts a new Thread around it, and it reads
	 * page_loade_number when it runs, not when it was created.
	 */
	DownloadThreadRunable m_DownloadThreadRunable;
	private ProgressBar progressBarfordel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bayby_health_record);
		//初始化数据库实例
		m_LocalDBManager = new LocalDBManager(this);
		// The shared title bar gets the help icon, the centre title and the back button, all
		// routed to onClick.
		RelativeLayout relativeLayoutTop = (RelativeLayout)findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
	    ImageButton imgBtnBack = (ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);	
		ImageView user_guide_help = (ImageView) relativeLayoutTop.findViewById(R.id.user_guide_help);
		user_guide_help.setVisibility(View.VISIBLE);
		user_guide_help.setOnClickListener(this);
	    txtViewcenter.setVisibility(View.VISIBLE);
	    imgBtnBack.setVisibility(View.VISIBLE);
	    imgBtnBack.setOnClickListener(this);
	    
	    baby_sel=(ImgTextButton) findViewById(R.id.baby_sel);
	    baby_add=(ImgTextButton) findViewById(R.id.baby_add);
	    baby_del=(ImgTextButton) findViewById(R.id.baby_del);
	    
	    baby_sel.setOnClickListener(this);
	    baby_add.setOnClickListener(this);
	    baby_del.setOnClickListener(this);
	    
	    // Start in normal mode: delete is disabled and shown with the inactive colour, while
	    // select and add are active. onClick(baby_sel) swaps these states.
	    baby_del.setClickable(false);
	    ishow=false;
	    //初始化
	    baby_sel.setImageResources(R.drawable.baby_sel_nor); 
	    baby_add.setImageResources(R.drawable.baby_add_nor); 
	    baby_sel.setTextColor(getResources().getColor(R.color.main_view_button_per));
	    baby_add.setTextColor(getResources().getColor(R.color.main_view_button_per));
	    baby_del.setTextColor(getResources().getColor(R.color.main_view_button_nor));
	    
	    baby_del.setImageResources(R.drawable.baby_del_pre);
	    baby_add.setText(getResources().getString(R.string.add));
	    baby_sel.setText(getResources().getString(R.string.sel));
	    baby_del.setText(getResources().getString(R.string.del));
	    
	    txtViewcenter.setText("宝贝健康档案");
		
		// The handler is built here on the main thread, so messages sent to it from the download
		// thread are handled on the UI thread. It must exist before the first download starts.
		m_BabyHealthRecord_Handler=new BabyHealthRecord_Handler(this);
		m_Connection = Connection.getConnection();
		// initView creates the loading dialog, so it has to run before dialog.show() below.
		initView();
		//开始下载数据
		m_DownloadThreadRunable=new DownloadThreadRunable(this);
		
		// If a locally added record for this baby has not finished uploading, the server list is
		// not loaded and the list stays empty. A pull-down checks the same condition again before
		// loading.
		if(isUpdate())
		{
			ToastUtil.showToast(this, R.string.case_history_not_success);
		}
		else
		{
			dialog.show();
			new Thread(m_DownloadThreadRunable).start(); 	
		}
		
	}
	/**
	 * @Title: initView 
	 * @Description:初始化视图 
	 */
	public void initView(){
		// The dialog is shown by onCreate and DelTask and dismissed by the handler and by
		// DelTask.onPostExecute.
		dialog=new LoadingDialog(this);
		listView=(PullToRefreshListView) findViewById(R.id.activity_googlecards_listview);
		PullToRefreshChangeFontAddDate.PullToRefreshChangeListView(listView);
		listView.setOnRefreshListener(new MyAssessListener());
		mGoogleCardsAdapter= new GoogleCardsAdapter(this);
		listView.setAdapter(mGoogleCardsAdapter);

	}
	/**
	 * @Title: isUpdate 
	 * @Description: 判断当前宝贝是否存在未上传完成的新增项
	 * @return Boolean  
	 */
	private Boolean isUpdate(){
		
		// Looks up the first unfinished UserLog for the logged-in user and for the baby at
		// nowBabyIndex. The method returns true exactly when such a row exists.
		UserLog m_UserLog = m_LocalDBManager.FindOutFristUserLogNotFinishOnBBID(Constants.m_user_infor.m_userifor.getyhid(), Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).bbid);
		if(m_UserLog!=null)
			return true;
		else 
			return false;
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Handles the toolbar buttons and the title bar buttons; MyAssessListener also calls it
		// with baby_sel to leave selection mode.
		int viewid=v.getId();
		switch (viewid) {
		case R.id.baby_sel:
			// notifyDataSetInvalidated makes the list rebind its rows, so getView shows or hides
			// the checkboxes. When leaving selection mode it also clears the check mark on each
			// record it binds.
			ishow=!ishow; //转变状态
			mGoogleCardsAdapter.notifyDataSetInvalidated();
			// In selection mode add is disabled and delete enabled, and the colours and images of
			// the three buttons swap to match.
			if(ishow){
				 baby_sel.setText(getResources().getString(R.string.re_sel));
				 baby_sel.setTextColor(getResources().getColor(R.color.main_view_button_nor));
				 baby_add.setTextColor(getResources().getColor(R.color.main_view_button_nor));
				 baby_del.setTextColor(getResources().getColor(R.color.main_view_button_per));
				 baby_sel.setImageResources(R.drawable.baby_sel_pre);
				 baby_add.setImageResources(R.drawable.baby_add_pre);
				 baby_del.setImageResources(R.drawable.baby_del_nor);
				 baby_add.setClickable(false);
				 baby_del.setClickable(true);
			}else{
				 baby_sel.setText(getResources().getString(R.string.sel));
				 baby_sel.setTextColor(getResources().getColor(R.color.main_view_button_per));
				 baby_add.setTextColor(getResources().getColor(R.color.main_view_button_per));
				 baby_del.setTextColor(getResources().getColor(R.color.main_view_button_nor));
				 baby_sel.setImageResources(R.drawable.baby_sel_nor);
				 baby_add.setImageResources(R.drawable.baby_add_nor);
				 baby_del.setImageResources(R.drawable.baby_del_pre);
				 baby_add.setClickable(true);
				 baby_del.setClickable(false);
			}

			break;
	// A result with resultCode 1 from this screen is handled in onActivityResult, which inserts
	// the new record locally without reloading.
	case R.id.baby_add:
			Intent intentsystem_setting = new Intent(this,
					AddBabyHealthRecordActivity.class);
			startActivityForResult(intentsystem_setting,ADD_ITEM_TO_LIST);
			break;
	case R.id.baby_del:
		//提示对话框
		boolean isnotuploadisExit=false;
		boolean isIntemCheck=false;
		 for(BabyHealthRecord temp:mGoogleCardsAdapter.getItem()){
			 if(temp.ischeack)
				 isIntemCheck=true;
			 if(temp.ischeack&&temp.m_user_log.getLC()!=2)
			 {
				 isnotuploadisExit=true;
				 break;
			 }
		 }
		 if(isnotuploadisExit)
		 {
			 ToastUtil.showToast(this, "选择的项存在未上传成功的记录，为了确保记录一致性，请下拉刷新列表后，重新选择删除项");
			 break;
		 }
		 // Deletion starts only after the user confirms; the negative button just closes the
		 // dialog.
		 if(isIntemCheck){
			//提示
			 AlertDialog.Builder altDlgBuilder = new AlertDialog.Builder(this);
			 altDlgBuilder.setTitle("提示")
			 	.setMessage("你确定删除该宝贝健康档案")
			 	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new DelTask().execute();
				}})
			 	.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			 		@Override
			 		public void onClick(DialogInterface dialog, int which) {
			 			
			 		}
			 	})
			 	.show();
		 }else
			 ToastUtil.showToast(this, "请先选中要删除的条目");
			break;
	case R.id.imgBtnBack:
		this.onBackPressed();
		break;
	case  R.id.user_guide_help:
		//跳转到用户指引详情界面
		Intent intent = new Intent(BabyHealthRecordActivity.this, UserGuideDetailsActivity.class);
		intent.putExtra("userGuideDetailsUrl", "http://help.example/html/help/jkdaHelp.html");
		intent.putExtra("userGuideDetailsTitle", "健康档案教程");		
		startActivity(intent);
		break;
		default:
		break;
		}
	}
	  @Override
	    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
	        // Only reverseSortedPositions[0] is removed; with the positions sorted in descending
	        // order this is the highest index, and the array must not be empty.
	        mGoogleCardsAdapter.remove(reverseSortedPositions[0]);
	    }
	  @Override
	protected void onDestroy() {	
		// After this the database cannot be queried, so isUpdate must not run later.
		//在活动销毁时删除所有消息，防止内存泄露
		m_BabyHealthRecord_Handler.removeCallbacksAndMessages(null);
		// Pending handler messages are removed first, so no queued message is handled after the
		// activity is destroyed.
		m_LocalDBManager.closeDB();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled and requestCode is not checked; the intent must then carry
		// the SEND_USERLOGS log and the SEND_PIC_LIST picture names.
		if(resultCode == 1)//添加之后返回, 不用重新请求,只更新列表即可
			{
			UserLog m_UserLog=(UserLog) data.getSerializableExtra("SEND_USERLOGS");
			ArrayList<String> info2=data.getStringArrayListExtra("SEND_PIC_LIST");
			BabyHealthRecord m_BabyHealthRecord=new BabyHealthRecord();
			// Rewrites the time into the list's short form: a yyyy-mm-dd value becomes yyyy.mm.dd,
			// and dropping the first two characters leaves yy.mm.dd.
			m_UserLog.SJ = m_UserLog.SJ.replace("-", ".");
			m_UserLog.SJ = m_UserLog.SJ.substring(2,m_UserLog.SJ.length());
			m_BabyHealthRecord.m_user_log=m_UserLog;
			for(String picname:info2)
			{
				// Each picture name is mapped to an empty value, the same one-entry map shape the
				// handler builds from server data. getView passes this value to the downloader
				// when no local file exists.
				HashMap<String,String> temp=new HashMap<String,String>();
				temp.put(picname, "");
				m_BabyHealthRecord.ListPic.add(temp);
			}
			// The record goes only into the adapter at index 0 and not into mDatasformnet, so the
			// next clearAndRefreshAdapter replaces it with whatever the server returns.
			mGoogleCardsAdapter.add(0,m_BabyHealthRecord);
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sends one delete request per checked record off the UI thread, then updates the list on the
	 * UI thread.
	 */
	private class DelTask extends AsyncTask<String , BabyHealthRecord, String>{

		/**
		 * Records the server confirmed deleted. It is filled in doInBackground and read in
		 * onPostExecute after the background work has returned.
		 */
		List<BabyHealthRecord> delmItems=new ArrayList<BabyHealthRecord>();
		@Override
		protected void onPreExecute() {
			// onPostExecute dismisses the dialog, including when doInBackground returns early.
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			 try {  
				 // With an empty saved password or token nothing is sent, and onPostExecute runs
				 // with an empty list.
				 if(Constants.m_user_infor.m_save_user_passwd.isEmpty() ||Constants.m_user_infor.m_userifor.gettoken().isEmpty()) {  
					 return null;  
				 }
				 
				// getItem() returns the adapter's own item list, so the ischeack flags set by the
				// row checkboxes are read here directly.
				for(BabyHealthRecord temp:mGoogleCardsAdapter.getItem()){
					
					if(temp.ischeack){
						// The record is queued for removal only once the server's code is '1'.
						// onPostExecute drops every queued record from the list. Checked records
						// after the one that stopped the loop stay in the list.
						//向服务器发送删除请求
						 DelblReqBean m_DelblReqBean=new DelblReqBean();
						 // The request identifies the record by its BLID and owner YHID, adds the
						 // current token and is posted to bbbls/delete.
						 m_DelblReqBean.setblid(temp.m_user_log.getBLID());
						 m_DelblReqBean.setyhid(temp.m_user_log.getYHID());
						 m_DelblReqBean.settoken(Constants.m_user_infor.m_userifor.gettoken());
						 String result = m_Connection.postDataSerial(new RequestBean(m_DelblReqBean.toJsonString(),getClass().getName(),Constants.MARK_DELETE_PAGE_STATUS), "bbbls/delete");
						 
						// A null reply stops the loop at this record; the records queued before
						// it are still removed from the list.
						if(result==null)
						 {
							runOnUiThread(new Runnable(){
								public void run() {
									ToastUtil.showToast(BabyHealthRecordActivity.this, R.string.no_network);
							     }
						    });
						    return null;
						 }
						 // A reply that cannot be parsed is handled like a null reply: a
						 // no-network toast is shown and the loop ends.
						 DelblRspBean ss = null;
			           	try {
			           		
			           		ss = BaseRspBean.fromJson(result, DelblRspBean.class);
			           	} catch (Exception e) {
			           		e.printStackTrace();
			           		runOnUiThread(new Runnable(){
								public void run() {
									ToastUtil.showToast(BabyHealthRecordActivity.this, R.string.no_network);
						        }
						 });
			         return null;
			      	}
				
			   
			   		

					// The first character of the reply code chooses the case. With '0' the switch
					// breaks and the "01" check below runs. With '1' the record is queued and its
					// pictures are deleted. Any other character continues with the next record and
					// skips the token check. Example: code "01" takes the '0' branch, then
					// tokenisInvalid() is called on this worker thread.
					char resultcode=ss.getcode().charAt(0);
					// Remote object prefix for this record: user id, bbidForHeahtRecord and the
					// record's BLID, separated by slashes.
					String currentPath=Constants.m_user_infor.m_userifor.getyhid()+"/"+Constants.m_user_infor.bbidForHeahtRecord+"/"+temp.m_user_log.getBLID();
					switch (resultcode) {
					case '0':
						break;
					case '1':
						delmItems.add(temp);
						// Only the first entry of each picture map is used. Its key names the
						// remote object under currentPath in the MainService bucket and the local
						// original and thumbnail files, which are deleted if they exist.
						for(int i=0;i<temp.ListPic.size();i++){
							Iterator<Map.Entry<String, String>> iter=temp.ListPic.get(i).entrySet().iterator();
							if(iter.hasNext()){
								Map.Entry<String, String> entry = iter.next();
								String key=entry.getKey();
								//删除远程文件
								AppUtil.ossService.getOssFile(MainService.getOSSBucket(), currentPath+"/"+key).delete();
							    String StrPathold=Constants.m_user_infor.PIC_PATH+key;
								File f = new File(StrPathold);
								if(f.exists()) f.delete();
							    String str_path_thumbnail=Constants.m_user_infor.PIC_PATH_THUMBNAIL+key;
								File f1 = new File(str_path_thumbnail);
								if(f1.exists()) f1.delete();
							}		
						}
						break;
					default:
						continue;
					}
					if(ss.getcode().equals("01"))tokenisInvalid();
			      
			   
				 }  
			}  
		      } catch (Exception e) {  
		    	  Log.d("", String.valueOf(e.getMessage()));  
		    	  Log.e(TAG, String.valueOf(e.getMessage()), e);  
		   }  
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Removing from mDatasformnet as well keeps a later load-more refill from restoring
			// the deleted cards.
			for(BabyHealthRecord temp:delmItems)
			{
				mGoogleCardsAdapter.remove(temp);
				mDatasformnet.remove(temp);
			}
			if(dialog.isShowing()) dialog.dismiss();
		}
		@Override
		protected void onCancelled() {
			 Log.i(TAG, "onCancelled() called");
		}
		
	}
	/**
	 * Binds BabyHealthRecord cards. Thumbnails are kept in an LRU cache keyed by picture name, and
	 * the adapter's list is shared with the activity through getItem().
	 */
	private class GoogleCardsAdapter extends ArrayAdapter<BabyHealthRecord> {
	        private BabyHealthRecordActivity mContext;
	        private LruCache<String, Bitmap> mMemoryCache;
	        /**
	         * Placeholder built once, scaled to a sixth of the screen width and an eighth of the
	         * height. It is shown while a picture downloads.
	         */
	        Bitmap newBitmapdefault1;
	        public List<BabyHealthRecord> getItem(){ return mItems;}
	        public GoogleCardsAdapter(BabyHealthRecordActivity context) {
	            mContext = context;
	            Bitmap bitmapOld=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_picture3);
	            // OPTIONS_RECYCLE_INPUT recycles the decoded resource bitmap, so only the scaled
	            // copy is kept.
	            newBitmapdefault1 = ThumbnailUtils.extractThumbnail(bitmapOld, Constants.m_user_infor.dm.widthPixels/6,Constants.m_user_infor.dm.heightPixels/8, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	            // The cache budget is an eighth of the heap limit in kilobytes. Example: a 64 MB
	            // limit gives 8192, and sizeOf charges a 216x240 ARGB_8888 thumbnail 216*4*240/1024 =
	            // 202 KB of it.
	            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    		final int cacheSize = maxMemory / 8;
	    		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	    			@Override
	    			protected int sizeOf(String key, Bitmap bitmap) {
	    				// The cache size will be measured in kilobytes rather than
	    				// number of items.
	    				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	    			}
	    		};
	        }

	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	            ViewHolder viewHolder;
	            if (convertView == null) {
	                convertView = LayoutInflater.from(mContext)
	                        .inflate(R.layout.listviews_googlecards_card, parent, false);
	                viewHolder = new ViewHolder();
	                viewHolder.Linear_main=(LinearLayout) convertView.findViewById(R.id.Linear_main);
	                ViewGroup.LayoutParams temp=viewHolder.Linear_main.getLayoutParams();
	        		// Applied only when a row is inflated: for a 1080 px wide screen the card is
	        		// 1050 px wide.
	        		temp.width=Constants.m_user_infor.dm.widthPixels-30;
	        		viewHolder.Linear_main.setLayoutParams(temp);
	                viewHolder.bayb_sel_button_layout= (RelativeLayout) convertView.findViewById(R.id.bayb_sel_button_layout);
	                viewHolder.bayb_main_layout = (LinearLayout) convertView.findViewById(R.id.bayb_main_layout);
	                viewHolder.baby_time_text = (TextView) convertView.findViewById(R.id.baby_time_text);
	                viewHolder.baby_hospital_text = (TextView) convertView.findViewById(R.id.baby_hospital_text);
	                viewHolder.baby_subject_text = (TextView) convertView.findViewById(R.id.baby_subject_text);
	                viewHolder.baby_doctor_text = (TextView) convertView.findViewById(R.id.baby_doctor_text);
	                viewHolder.baby_text_more = (TextView) convertView.findViewById(R.id.baby_text_more);
	                viewHolder.cards_pic_image1=(ImageView) convertView.findViewById(R.id.cards_pic_image1);
	                viewHolder.cards_pic_image2=(ImageView) convertView.findViewById(R.id.cards_pic_image2);
	                viewHolder.cards_pic_image3=(ImageView) convertView.findViewById(R.id.cards_pic_image3);
	                viewHolder.cards_pic_image4=(ImageView) convertView.findViewById(R.id.cards_pic_image4);
	                viewHolder.bayb_checkbox = (CheckBox) convertView.findViewById(R.id.bayb_checkbox);
	                convertView.setTag(viewHolder);
	            } else {
	                viewHolder = (ViewHolder) convertView.getTag();
	                
	            }
	             // The listeners are created anew on each bind and capture this position, so a
	             // recycled row acts on the record it now shows.
	             viewHolder.bayb_checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox m_checkbox=(CheckBox) v;
						// Storing the state in the record lets it survive row recycling and lets
						// onClick and DelTask read it.
						mItems.get(position).ischeack=m_checkbox.isChecked();						
					}
				});

	             
	             // Each picture opens PictureBrowseActivity with the record's picture list and
	             // log, plus its own index from 0 to 3.
	             viewHolder.cards_pic_image1.setOnClickListener(new View.OnClickListener() {		
	     			@Override
	     			public void onClick(View arg0) {
	     				Intent	intent = new Intent(mContext, PictureBrowseActivity.class);
	     			  	intent.putExtra("SEND_PICTUREBROWSE", (Serializable)mItems.get(position).ListPic);
	     			    intent.putExtra("SEND_USERLOG", mItems.get(position).m_user_log);
	     				intent.putExtra("SEND_PIC_NUM", 0);
	     				mContext.startActivity(intent);			
	     			}
	     		});
	             viewHolder.cards_pic_image2.setOnClickListener(new View.OnClickListener() {		
	     			@Override
	     			public void onClick(View arg0) {
	     				Intent	intent = new Intent(mContext, PictureBrowseActivity.class);
	     			  	intent.putExtra("SEND_PICTUREBROWSE", (Serializable)mItems.get(position).ListPic);
	     			    intent.putExtra("SEND_USERLOG", mItems.get(position).m_user_log);
	     				intent.putExtra("SEND_PIC_NUM", 1);
	     				mContext.startActivity(intent);			
	     			}
	     		});
	             viewHolder.cards_pic_image3.setOnClickListener(new View.OnClickListener() {		
	     			@Override
	     			public void onClick(View arg0) {
	     				Intent	intent = new Intent(mContext, PictureBrowseActivity.class);
	     			  	intent.putExtra("SEND_PICTUREBROWSE", (Serializable)mItems.get(position).ListPic);
	     			    intent.putExtra("SEND_USERLOG", mItems.get(position).m_user_log);
	     				intent.putExtra("SEND_PIC_NUM", 2);
	     				mContext.startActivity(intent);			
	     			}
	     		});
	             viewHolder.cards_pic_image4.setOnClickListener(new View.OnClickListener() {		
	     			@Override
	     			public void onClick(View arg0) {
	     				Intent	intent = new Intent(mContext, PictureBrowseActivity.class);
	     			  	intent.putExtra("SEND_PICTUREBROWSE", (Serializable)mItems.get(position).ListPic);
	     			    intent.putExtra("SEND_USERLOG", mItems.get(position).m_user_log);
	     				intent.putExtra("SEND_PIC_NUM", 3);
	     				mContext.startActivity(intent);			
	     			}
	     		});
	            // The checkbox is set from the record first; the block below may clear both again
	            // when selection mode is off.
	            viewHolder.bayb_checkbox.setChecked(mItems.get(position).ischeack);
	            viewHolder.baby_time_text.setText(mItems.get(position).m_user_log.getSJ());
	  		    viewHolder.baby_hospital_text.setText(mItems.get(position).m_user_log.getYY());
	  		    viewHolder.baby_subject_text.setText(mItems.get(position).m_user_log.getKS());
	  		    viewHolder.baby_doctor_text.setText(mItems.get(position).m_user_log.getYS());
	  		    viewHolder.baby_text_more.setText(mItems.get(position).m_user_log.getJL());
	           
	  		    // All four image views are cleared and their tags reset to "", so a recycled row
	  		    // does not keep the previous record's pictures or match a stale download callback
	  		    // through findViewWithTag.
	  		    for(int j=0;j<4;j++)
	  		    {
	  		    	 ImageView imageViewnow=null;
	  		    	 if(j==0)    imageViewnow=viewHolder.cards_pic_image1;
	  		    	 else if(j==1)imageViewnow=viewHolder.cards_pic_image2;
	  		    	 else if(j==2)imageViewnow=viewHolder.cards_pic_image3;
	  		    	 else if(j==3)imageViewnow=viewHolder.cards_pic_image4;
	  		    	 imageViewnow.setImageBitmap(null);
	  		    	 imageViewnow.setTag("");
	  		    }
	            // Outside selection mode the check mark is cleared in the record too, which is how
	            // leaving selection mode unchecks records as rows are rebound.
	            if(ishow)
	            {
	            	viewHolder.bayb_sel_button_layout.setVisibility(View.VISIBLE);
	            	
	            }
	            else
	            {
	            	viewHolder.bayb_sel_button_layout.setVisibility(View.GONE);
	            	mItems.get(position).ischeack=false;
	            	viewHolder.bayb_checkbox.setChecked(false);
	            }
	            // At most four pictures are shown. In each picture map, the first entry holds the
	            // picture name as key and, for server records, its remote address as value.
	            for(int i=0;i<mItems.get(position).ListPic.size()&&i<4;i++){
	            	Iterator<Map.Entry<String, String>> iter=mItems.get(position).ListPic.get(i).entrySet().iterator();
	            	ImageView imageViewnow =new ImageView(mContext);
					if(i==0)imageViewnow=viewHolder.cards_pic_image1;
					else if(i==1)imageViewnow=viewHolder.cards_pic_image2;
					else if(i==2)imageViewnow=viewHolder.cards_pic_image3;
					else if(i==3)imageViewnow=viewHolder.cards_pic_image4;
	            	if(iter.hasNext()){
	            		int thumbnailOpened=0;
	            		FileInputStream fisthumbnail=null;
	            		FileInputStream fisorg=null;
	            		Map.Entry<String, String> entry = iter.next();
	            		String key=entry.getKey();
	    				String val=entry.getValue();
	    				String str_path_thumbnail=Constants.m_user_infor.PIC_PATH_THUMBNAIL+key;
	    				// Lookup order: memory cache, then the thumbnail file, then the original
	    				// file, and last a network download while the placeholder is shown.
	    				Bitmap bitmap=getBitmapFromMemCache(key);
	    				if(bitmap !=null)
	    					imageViewnow.setImageBitmap(bitmap);
	    				else{
	    				  try {
							fisthumbnail=new FileInputStream(str_path_thumbnail);
							// The flag tells the finally block below which of the two streams to
							// decode.
							thumbnailOpened=1;
						} catch (FileNotFoundException e) {
							// Fallback when no thumbnail file exists.
							String StrPathold=Constants.m_user_infor.PIC_PATH+key;
							try {
								fisorg=new FileInputStream(StrPathold);
								
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
								// The placeholder stays until the download succeeds. The key is
								// put in the view's tag so the callback can find the view again.
								imageViewnow.setImageBitmap(newBitmapdefault1);
								//开始下载
								if(mContext.mDownloader==null)
									mContext.mDownloader=new ImageDownloader();
								imageViewnow.setTag(key);
								if(mContext.mDownloader != null)
									mContext.mDownloader.imageDownload(val,imageViewnow,key,mContext,new OnImageDownload(){
					
									@Override
									public void onDownloadSucc(Bitmap bitmap, String c_url,ImageView mimageView) {
										// The callback looks up a list view whose tag equals
										// c_url; a row that was rebound in the meantime no longer
										// carries that tag and is not updated.
										ImageView imageView = (ImageView) mContext.listView.findViewWithTag(c_url);					
										if(imageView != null && bitmap != null)
										{
											Bitmap bitmapold=bitmap;
											// Scaled to a fifth of the screen width and an eighth
											// of the height, then cached under the picture name.
											// The tag is reset so the view is not matched again.
											Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmapold, Constants.m_user_infor.dm.widthPixels/5,Constants.m_user_infor.dm.heightPixels/8, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
											addBitmapToMemoryCache(key, newBitmap);
											imageView.setImageBitmap(newBitmap); 
											imageView.setTag("");
										}
							 
									}
							
						});}	
							// The first exception is printed after the fallback to the original
							// file has been tried.
							e.printStackTrace();
						}
					
				finally {
					// Runs after either catch path. It decodes whichever stream was opened, scales
					// the bitmap, caches it and shows it; when neither was opened nothing happens
					// here and the download path applies.
					if(thumbnailOpened==1)
					{
						Bitmap bitmapold=BitmapFactory.decodeStream(fisthumbnail);
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmapold, Constants.m_user_infor.dm.widthPixels/5,Constants.m_user_infor.dm.heightPixels/8, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						addBitmapToMemoryCache(key, newBitmap);
						imageViewnow.setImageBitmap(newBitmap);
						try {
							fisthumbnail.close();
						} catch (Exception e) {}
					}else if(fisorg!=null)
					{
						Bitmap bitmapold=BitmapFactory.decodeStream(fisorg);
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmapold, Constants.m_user_infor.dm.widthPixels/5,Constants.m_user_infor.dm.heightPixels/8, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						addBitmapToMemoryCache(key, newBitmap);
						try {
							fisorg.close();
						} catch (Exception e) {}
						imageViewnow.setImageBitmap(newBitmap);
					}
				}
	    		}
	    	}
	    }
	            return convertView;
	        }    
			  /**
			   * 将图片添加到缓存中
			   * @param key 键为图片名称
			   * @param bitmap 为待添加到缓存中的Bitmap对象
			   */
			  
			  private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			    	// An entry already cached under the key is kept, and null bitmaps are not
			    	// stored.
			    	if (getBitmapFromMemCache(key) == null && bitmap != null) {
			    		mMemoryCache.put(key, bitmap);
				    }
				}
			   /**
			   * 从缓存中读取图片
			   * @param key 键，图片名称
			   * @return 返回与key对应的图片资源
			   */
			  
			  private Bitmap getBitmapFromMemCache(String key) {
			    	return (Bitmap) mMemoryCache.get(key);
			  }
	        
	        /**
	         * Holds the views looked up once per inflated row.
	         */
	        private class ViewHolder {
	        	LinearLayout bayb_main_layout;
	        	RelativeLayout bayb_sel_button_layout;
	        	CheckBox bayb_checkbox;
	        	LinearLayout Linear_main;
	            TextView baby_time_text;
	            TextView baby_hospital_text;
	            TextView baby_subject_text;
	            TextView baby_doctor_text;
	            TextView baby_text_more;		
	            ImageView cards_pic_image1;
	            ImageView cards_pic_image2;
	            ImageView cards_pic_image3;
	            ImageView cards_pic_image4;

	        }
	       
	    }
	/**
	 * Pull-down reloads from page 1 and pull-up loads the next page. Both leave selection mode
	 * first by calling onClick(baby_sel), which toggles ishow back to false.
	 */
	class MyAssessListener implements com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {
		//下拉可刷新
        @Override
    	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        	// A pull-down while a local upload is unfinished only closes the refresh indicator and
        	// shows a toast.
        	if(isUpdate())//判断新增是否成功
        	{	
        		listView.onRefreshComplete();
        		ToastUtil.showToast(BabyHealthRecordActivity.this, R.string.case_history_not_success);
        	}
        	else{
        	if(ishow) BabyHealthRecordActivity.this.onClick(baby_sel);
        	page_loade_number=1;
    		//开始下载数据	
        	new Thread(m_DownloadThreadRunable).start(); 
        	}
    		}
    		//上拉加载更多
        @Override
    	public void onPullUpToRefresh(PullToRefreshBase refreshView) { 
        	if(ishow) BabyHealthRecordActivity.this.onClick(baby_sel);
        	// Once a short page has set isfinish, pull-up closes the indicator and shows the "no
        	// more data" toast without a request.
        	if(isfinish==false)
        	{
        	page_loade_number++;
    		//开始下载数据	
        	new Thread(m_DownloadThreadRunable).start(); 
        	}
        	else
        	{
        		listView.onRefreshComplete();
        		ToastUtil.showToast(BabyHealthRecordActivity.this, R.string.data_no_more);
        	}
    			
    		}
    	}
	/**
	 * Runs on a worker thread. It queries one page of records and reports the outcome to
	 * BabyHealthRecord_Handler as a message.
	 */
	class DownloadThreadRunable implements Runnable {
		
		BabyHealthRecordActivity m_Activity;
		DownloadThreadRunable(BabyHealthRecordActivity m_Activity){
			this.m_Activity=m_Activity;
		}
		@Override
		public void run() {	
			
			// Waits 500 ms before building the request.
			SystemClock.sleep(500);
			QueryPagingReBean m_QueryPagingReBean=new QueryPagingReBean();
			m_QueryPagingReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();
			m_QueryPagingReBean.bbid=Constants.m_user_infor.bbidForHeahtRecord;
			m_QueryPagingReBean.token=Constants.m_user_infor.m_userifor.gettoken();
			// Page and page size go into the query string; for example page 2 gives
			// bbbls/fy?page=2&per_page= followed by PAGE_SIZE.
			String QueryforPAGE_STATUS=String.format("bbbls/fy?page=%d&per_page=%d", page_loade_number,Constants.PAGE_SIZE);
			String result = m_Connection.postDataSerial(new RequestBean(m_QueryPagingReBean.toJsonString(), getClass().getName(), Constants.MARK_PAGE_STATUS),
					QueryforPAGE_STATUS);
			// A null reply, a parse error and a null parsed bean all report RELASH_FAIL, which
			// closes the dialog and the refresh indicator.
			if (result == null) {
				m_Activity.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
			} else {
				QueryPagingRspListBean ss = new QueryPagingRspListBean();
				try {
					ss = BaseRspBean.fromJson(result, QueryPagingRspListBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					m_Activity.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				if(ss==null)
				{
					m_Activity.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				// The first character of the reply code chooses the case; a code starting with '1'
				// carries the page in ss.results.
				char resultcode=ss.getcode().charAt(0);
				switch (resultcode) {
				case '1':
			
					if (ss.results == null) {
						//数据没有结果
						m_Activity.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
						return;
					}					
					Message msg = m_Activity.m_BabyHealthRecord_Handler.obtainMessage();
					//第一页
					if(page_loade_number==1)
					{
							msg.what = ADD_ITEM_TO_LIST;
							if(ss.results.size()<Constants.PAGE_SIZE)
								isfinish=true;
							else
								isfinish=false;
					}
					else 
					{
						// A short later page rolls page_loade_number back by one before the
						// handler appends the results.
						if(ss.results.size()<Constants.PAGE_SIZE)
						{
							page_loade_number--;
							isfinish=true;
						}
						else
							isfinish=false;
						msg.what = ADD_ITEM_TO_LIST_LOADMORE;
					}
					
					// The parsed bean goes to the UI thread as the message object and is read
					// there by handleMessage.
					msg.obj = ss;
					m_Activity.m_BabyHealthRecord_Handler.sendMessage(msg);
					break;
				// Apart from "01", this branch reports a failed load. For "01" no message is sent,
				// so neither the loading dialog nor the refresh indicator is closed here.
				case '0':
					if(ss.getcode().equals("01"))tokenisInvalid();
					else m_Activity.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
					break;
				default:
					m_Activity.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
					break;
				}

			}
		}	
		
	}
	/**
	 * Built on the main thread in onCreate, so handleMessage runs on the UI thread and may touch
	 * the adapter, dialog and list.
	 */
	class BabyHealthRecord_Handler extends Handler {
		public BabyHealthRecordActivity m_Activity;
		BabyHealthRecord_Handler(BabyHealthRecordActivity m_Activity) {
			this.m_Activity = m_Activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_ITEM_TO_LIST:
				    // Page 1 replaces the accumulated list. Each result becomes a record whose log
				    // has ID "-1" and ZT and LC set to 2, so onClick treats it as uploaded and
				    // allows deleting it.
				    mDatasformnet.clear();
					QueryPagingRspListBean ss = (QueryPagingRspListBean) msg.obj;		
					for(QueryPagingRspListBean.QueryPagingRspBean temp:ss.results)
					{
						BabyHealthRecord m_BabyHealthRecord=new BabyHealthRecord();
						List<HashMap<String,String>> info2=new ArrayList<HashMap<String,String>>();
						UserLog m_UserLog=new UserLog();
						m_UserLog.setID("-1");
						m_UserLog.setBLID(temp.blid);
						m_UserLog.setYHID(temp.yhid);
						m_UserLog.setBBID(temp.bbid);
						m_UserLog.setSJ(temp.sj);
						m_UserLog.setYY(temp.yy);
						m_UserLog.setKS(temp.ks);
						m_UserLog.setYS(temp.ys);
						m_UserLog.setJL(temp.jl);
						m_UserLog.setZT(2);
						m_UserLog.setLC(2);
						// Each tpdz entry becomes a one-entry map from picture name to remote
						// address, the shape getView and DelTask read.
						for(QueryPagingRspListBean.QueryPagingRspBean.subQueryPagingRspBean temp2:temp.tpdz)
						{
							HashMap<String,String> kk=new HashMap<String,String>();
							kk.put(temp2.tpm, temp2.ydz);
							info2.add(kk);
						}
						m_BabyHealthRecord.m_user_log=m_UserLog;
						m_BabyHealthRecord.ListPic=info2;
						mDatasformnet.add(m_BabyHealthRecord);
					}
					clearAndRefreshAdapter();
					if (dialog.isShowing())dialog.dismiss();
					m_Activity.listView.onRefreshComplete();
					break;
			
			case RELASH_FAIL:
				// Rolling back the page on failure makes the next pull-up request the same page
				// again: if loading page 3 fails, the index returns to 2 and the next pull-up asks
				// for 3.
				if(page_loade_number>1)page_loade_number--;
				ToastUtil.showToast(m_Activity, R.string.obtain_data_fail);
				if (dialog.isShowing())dialog.dismiss();
				m_Activity.listView.onRefreshComplete();
				break;
				// Later pages are appended to mDatasformnet without clearing it, and then the
				// adapter is refilled from the whole list.
				case ADD_ITEM_TO_LIST_LOADMORE:
					QueryPagingRspListBean ss2 = (QueryPagingRspListBean) msg.obj;		
					for(QueryPagingRspListBean.QueryPagingRspBean temp:ss2.results)
					{
						BabyHealthRecord m_BabyHealthRecord=new BabyHealthRecord();
						List<HashMap<String,String>> info2=new ArrayList<HashMap<String,String>>();
						UserLog m_UserLog=new UserLog();
						m_UserLog.setID("-1");
						m_UserLog.setBLID(temp.blid);
						m_UserLog.setYHID(temp.yhid);
						m_UserLog.setBBID(temp.bbid);
						m_UserLog.setSJ(temp.sj);
						m_UserLog.setYY(temp.yy);
						m_UserLog.setKS(temp.ks);
						m_UserLog.setYS(temp.ys);
						m_UserLog.setJL(temp.jl);
						m_UserLog.setZT(2);
						m_UserLog.setLC(2);
						for(QueryPagingRspListBean.QueryPagingRspBean.subQueryPagingRspBean temp2:temp.tpdz)
						{
							HashMap<String,String> kk=new HashMap<String,String>();
							kk.put(temp2.tpm, temp2.ydz);
							info2.add(kk);
						}
						m_BabyHealthRecord.m_user_log=m_UserLog;
						m_BabyHealthRecord.ListPic=info2;
						mDatasformnet.add(m_BabyHealthRecord);
					}
					clearAndRefreshAdapter();
					if (dialog.isShowing())dialog.dismiss();
					m_Activity.listView.onRefreshComplete();
					break;
			default:
				break;
			}
		}
		
		  /**
		   * Replaces the adapter contents with mDatasformnet, so items that exist only in the
		   * adapter, such as those inserted by onActivityResult, are dropped.
		   */
		  private void clearAndRefreshAdapter() {  
			  m_Activity.mGoogleCardsAdapter.clear();
			  m_Activity.mGoogleCardsAdapter.addAll(mDatasformnet);
			  mGoogleCardsAdapter.notifyDataSetChanged();  
			}
	}
	

	
	
	}
