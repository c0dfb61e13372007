/*
 * Lists the user's babies from the shared login state and lets the user add, edit or delete them.
 * Tapping a row opens the add/edit screen with the row index. A long press asks for confirmation,
 * then posts the delete on a new thread. The handler removes the baby from both the adapter and
 * the shared list only when the reply's code starts with "1". onActivityResult syncs the adapter
 * after an add (result 1) or an edit (result 2), and row images come from a memory cache, then a
 * local file, then a download.
 */
package com.melvitia.wbaobei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.DelBabyReBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.ListViewForScrollView;
import com.melvitia.wbaobei.custom.RoundImageView;
import com.melvitia.wbaobei.listener.OnImageDownload;
import com.melvitia.wbaobei.util.ImageDownloaderNews;
import com.melvitia.wbaobei.util.MD5String;
import com.melvitia.wbaobei.util.ToastUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * //宝贝管理activity
 * 
 */

public class BabyManagementActivity extends NetCommonActivity implements
		View.OnClickListener {

	ListViewForScrollView baby_list;
	/**
	 * Created on first need by the adapter and then reused for every row's download.
	 */
	ImageDownloaderNews mDownloader;
	private MyAdapter mMyAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_management);

		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop
				.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop
				.findViewById(R.id.imgBtnBack);
		Button buttonRight = (Button) relativeLayoutTop
				.findViewById(R.id.buttonRight);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		baby_list = (ListViewForScrollView) findViewById(R.id.baby_list);
		buttonRight.setText("添加");
		txtViewcenter.setText("宝贝管理");
		mMyAdapter = new MyAdapter(BabyManagementActivity.this);
		baby_list.setAdapter(mMyAdapter);
		// The adapter is filled from the shared list, and edits and deletes use one position for
		// both, so the two must stay index-aligned.
		if (Constants.m_user_infor.m_userifor.bbList != null)
			mMyAdapter.addAll(Constants.m_user_infor.m_userifor.bbList);
	}

	@Override
	public void netResultFailedNotShow(String result, int requesttype) {
		// Only the progress display is cleared; no request started here uses these callbacks for
		// data.
		proDismiss();
	}

	@Override
	public void netResultSuccess(String result, int requesttype) {
		proDismiss();
	}

	@Override
	public void netResultFailedShow(String result, int requesttype) {
		// A result of NO_NETWORK shows the fixed message; anything else is parsed as a server
		// error body and its message shown.
		if ("NO_NETWORK".equals(result))
			ToastUtil.showToast(BabyManagementActivity.this, R.string.no_network);
		else {
			BaseRspBean m_ErrorRspBean = BaseRspBean.fromJson(
					result, BaseRspBean.class);
			ToastUtil.showToast(BabyManagementActivity.this,
					m_ErrorRspBean.getMessage());
		}
		proDismiss();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An added baby is taken to be the last entry of the shared list.
		if (resultCode == 1) {
			/**
			 * 添加宝宝返回
			 */
			mMyAdapter.add(Constants.m_user_infor.m_userifor.bbList
					.get(Constants.m_user_infor.m_userifor.bbList.size() - 1));
		} else if(resultCode == 2) {
			
			/**
			 * 修改宝宝返回
			 */
			int position = data.getIntExtra("SEND_WHTICH_BABY_BACK",-1);
			// A missing index (-1) leaves the list as is; otherwise the row is replaced with the
			// edited shared entry.
			if(-1 != position)
				mMyAdapter.set(position, Constants.m_user_infor.m_userifor.bbList
						.get(position));
		}

	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		Intent intet;
		switch (viewid) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.buttonRight:
			intet = new Intent(BabyManagementActivity.this,AddBabyActivity.class);
			// Add and edit both use request code 0; they are told apart by resultCode.
			startActivityForResult(intet,0);
			break;
		default:
			break;
		}

	}

	private class MyAdapter extends ArrayAdapter<LoginRspBean.BabyDetails> {

		private BabyManagementActivity mContext;

		public MyAdapter(BabyManagementActivity context) {
			super();
			mContext = context;
			newBitmapdefault1 = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.user_logo);

			// Budget is an eighth of the heap in kilobytes, e.g. a 64 MB max heap gives 65536 KB
			// and a cache of 8192 KB.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// use 1/8th of the available memory for this memory cache.
			final int cacheSize = maxMemory / 8;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				// Weighs each bitmap in kilobytes to match the budget, e.g. 100 by 100 pixels at 4
				// bytes each gives 400 row bytes times 100 rows, 40000 bytes, weighed as 39.
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			View view = convertView;
			ViewHolder viewHolder;
			// A recycled row keeps its holder in the view tag, so views are looked up only when a
			// row is first inflated.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listviews_baby_list_item, viewGroup, false);
				viewHolder = new ViewHolder();
				viewHolder.baby_image = (RoundImageView) view
						.findViewById(R.id.baby_image);
				viewHolder.baby_name = (TextView) view
						.findViewById(R.id.baby_name);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Listeners are set again on every bind so they capture this row's current position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intet = new Intent(MyAdapter.this.mContext,AddBabyActivity.class);
					// The index goes to the edit screen, which sends it back under
					// SEND_WHTICH_BABY_BACK.
					intet.putExtra("SEND_WHTICH_BABY",position);
					mContext.startActivityForResult(intet,0);
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(MyAdapter.this.mContext)
							.setTitle("提示")
							.setMessage("是否删除此条记录")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The post is made on a new thread, and its reply is
											// handed to the handler with the row index in arg1.
											new Thread(){
												public void run(){
													try {
														DelBabyReBean m_DelBabyReBean = new DelBabyReBean();
														m_DelBabyReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
														// The baby id is read using the position captured
														// when the row was bound.
														m_DelBabyReBean.bbid = MyAdapter.this.mItems.get(position).bbid;
														m_DelBabyReBean.token = Constants.m_user_infor.m_userifor.gettoken();
														
														String result = Connection.getConnection().postDataSerial(new RequestBean(m_DelBabyReBean.toJsonString(),
																this.getClass().getName(), Constants.MARK_DEL_BABY), "bb/delete");
														
														// 删除后通知界面刷新
														Message msg = new Message();
														Bundle data=new Bundle();
														data.putString("value",result);
														msg.setData(data);
														msg.arg1 = position;
														// The lists change in the handler, on the main
														// thread where getView reads them.
														handler.sendMessage(msg);
														
													} catch (Exception e) {
														// If building or posting throws, nothing reaches the
														// handler, so the row stays listed.
														e.printStackTrace();
													}
												}
											}.start();
										}
									})
							.setNegativeButton("返回",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					return true;
				}
			});
			viewHolder.baby_name.setText(mItems.get(position).mc);
			// 复用的行去掉上一个宝贝的下载标记，下载完成时只找到自己的行
			viewHolder.baby_image.setTag("");
			// A missing or empty image address shows the default picture.
			if (mItems.get(position).tpdz != null
					&& !mItems.get(position).tpdz.isEmpty()) {
				
				// The MD5 of the image address is the memory cache key and is also used as the
				// view tag for a pending download.
				String MD5string = MD5String.getMD5(mItems.get(position).tpdz);
				Bitmap bitmap =getBitmapFromMemCache(MD5string);
				if(bitmap != null){
					viewHolder.baby_image.setImageBitmap(bitmap);
				}
				else{
					/**
					 * 本地有文件
					 */
					String str_path_thumbnail = Constants.m_user_infor.PIC_BABY_HEAD_PATH
							+ mItems.get(position).txtpm;
					// A local copy is looked up under the baby head folder, using the file name in
					// txtpm.
					FileInputStream fisthumbnail;
					try {
						fisthumbnail = new FileInputStream(str_path_thumbnail);

						// A file that decodes to null is not cached, because
						// addBitmapToMemoryCache skips null.
						Bitmap bitmapold = BitmapFactory.decodeStream(fisthumbnail);
						try { fisthumbnail.close(); } catch (IOException e) { e.printStackTrace(); }
						addBitmapToMemoryCache(MD5string,bitmapold);
						viewHolder.baby_image.setImageBitmap(bitmapold);
					} catch (FileNotFoundException e1) {
						// The default picture stays until the download finishes.
						viewHolder.baby_image.setImageBitmap(newBitmapdefault1);
						e1.printStackTrace();
						if (mContext.mDownloader == null) {
							mContext.mDownloader = new ImageDownloaderNews();
						}
						viewHolder.baby_image.setTag(MD5string);
						if (mContext.mDownloader != null) {
							mContext.mDownloader.imageDownload(mItems.get(position).tpdz,
									viewHolder.baby_image, MD5string, mContext, new OnImageDownload() {
										@Override
										public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
											// The row is found again by tag, because this view may
											// have been reused for another baby while the download
											// ran.
											ImageView imageView = (ImageView)mContext.baby_list.findViewWithTag(c_url);
											if(imageView != null && bitmap != null){
												addBitmapToMemoryCache(MD5string,bitmap);
												imageView.setImageBitmap(bitmap);
												// Clearing the tag stops a later lookup from
												// matching this view again.
												imageView.setTag("");
											}
										}
									});
						}
					}
				}
			}else{
				viewHolder.baby_image.setImageBitmap(newBitmapdefault1);
			}
			
			return view;
		}

		private class ViewHolder {
			RoundImageView baby_image;
			TextView baby_name;
		}

		private Bitmap newBitmapdefault1;
		private LruCache<String, Bitmap> mMemoryCache ;// 用到缓存图片
		
		private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		    // The first bitmap stored under a key is kept; later ones for the same key are
		    // ignored.
		    if (getBitmapFromMemCache(key) == null && bitmap != null) {
		        mMemoryCache.put(key, bitmap);
		    }
		}

		private Bitmap getBitmapFromMemCache(String key) {
		    return mMemoryCache.get(key);
		}
	}
	/**
	 * Created during construction on the main thread, so its messages run there.
	 */
	Handler handler = new Handler(){ 
		@Override 
		public void handleMessage(Message msg) { 
					         super.handleMessage(msg);
		                     Bundle data = msg.getData(); 
		                     String val = data.getString("value");
		                     // The baby is dropped only once the server has deleted it.
		                     if (val == null || !BaseRspBean.fromJson(val, BaseRspBean.class).getcode().startsWith("1")) {
		                    	 netResultFailedShow(val == null ? Constants.NO_NETWORK : val, Constants.MARK_DEL_BABY);
		                    	 return;
		                     }
		                     // The same index is removed from the adapter and the shared list,
		                     // keeping them aligned.
		                     mMyAdapter.mItems.remove(msg.arg1);
		                     Constants.m_user_infor.m_userifor.bbList.remove(msg.arg1);
		                     //重置宝宝信息位置
		                     Constants.m_user_infor.nowBabyIndex = 0;
		                     // Redraws the list so the removed row disappears.
		                     mMyAdapter.notifyDataSetChanged();
		                }
			    }; 
}
