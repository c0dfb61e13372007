/*
 * Collects one health record for a baby (visit time, hospital, department, doctor, a description
 * of up to 300 characters and at least one picture), saves it to the local database and returns it
 * to the calling screen. Pictures arrive in onActivityResult from a picker screen or the camera.
 * ImageZoomAsyncTask decodes each one, writes it as a UUID-named JPEG under UserInfoBean.PIC_PATH
 * and adds only the file name to MyAdapter. MyAdapter's item list is the shared state: the grid
 * draws it plus a trailing add button, the save button requires it to be non-empty, and
 * sendIntentResult stores and returns it.
 */
package com.melvitia.wbaobei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.db.dao.LocalDBManager;
import com.melvitia.db.model.UserLog;
import com.melvitia.modle.PhotoInfo;
import com.melvitia.wbaobei.adapter.AlphaInAnimationAdapter;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.bean.PhotoSerializable;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.DateTimePickDialogUtil;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.ImageScale;
import com.melvitia.wbaobei.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 添加宝贝健康档案记录界面
 */
public class AddBabyHealthRecordActivity extends NetCommonActivity implements View.OnClickListener {

	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Appended to the external storage root; the camera intent writes its capture to this path and
	 * onActivityResult reads it back from the same path, so both sides must use this constant.
	 */
	private static final String TEMP_PHOTO_FILE = "/tempPhoto.jpg";
	// 记录时间
	private TextView BabyTime; 
	// 医院名称
	private EditText baby_hosptal;
	// 科目
	private EditText baby_suject;
	// 医生
	private EditText baby_doctor;
	// 记录详细内容
	private EditText add_baby_context;
	// 选择医院
	private TextView hospital_choose_tv;
	// 选择科室
	private TextView keshi_choose_tv;
	// 描述提示语
	private TextView context_tishi_tv;
	/**
	 * Request codes for the hospital and department pickers. onActivityResult tests them only
	 * after the result-code branches for 5 and 6 and the camera case, so the order of those
	 * branches decides which one handles a result.
	 */
	private int RESULT_HOSPITAL = 9;
	private int RESULT_KESHI = 8;

	//选择时间
	private StringBuilder str_add_baby_time; 
	//记录医院名称
	private String str_baby_hosptal;
	
	//记录科目
	private String str_baby_suject;
	
	//医生姓名
	private String str_baby_doctor;
	
	//记录详细内容
	private String str_add_baby_context;


	/**
	 * The grid is given this wrapper rather than m_madapter directly, so items appear with its
	 * animation.
	 */
	AlphaInAnimationAdapter alphaInAnimationAdapter;
	MyAdapter m_madapter;
	/**
	 * Opened in onCreate and closed in onDestroy; sendIntentResult writes the record through it.
	 */
	LocalDBManager m_LocalDBManager;

	ArrayList<String> itemsimgePath; 

	/**
	 * Holds only the latest batch from the picker or camera; it is cleared and refilled on each
	 * such result before ImageZoomAsyncTask reads it.
	 */
	private List<PhotoInfo> tpList ;
	private String photo_file_name; 

	/**
	 * Shown from ImageZoomAsyncTask.onPreExecute until onPostExecute while pictures are processed.
	 */
	LoadingDialog dialog;
	/**
	 * Character limit for the description, used both for the remaining count in context_tishi_tv
	 * and for trimming input.
	 */
	int num = 300; 


	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_bayby_health_record);
		
		m_LocalDBManager = new LocalDBManager(this); 
		tpList = new ArrayList<PhotoInfo>();
		// The same instance is passed to DateTimePickDialogUtil, which fills it in place; its
		// length is the only check on save that a time was picked.
		str_add_baby_time = new StringBuilder(); 
		

		
		// Shared title bar: the back button goes through exit(), and the right button, labelled as
		// save, runs the validation in onClick.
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
		
		txtViewcenter.setText("创建健康档案");
		
		buttonRight.setText("保存");


		itemsimgePath = new ArrayList<String>();
		m_madapter =  new  MyAdapter(this);
		GridView gridView =(GridView)findViewById(R.id.add_baby_pic_show);
		alphaInAnimationAdapter = new AlphaInAnimationAdapter(m_madapter);
		alphaInAnimationAdapter.setAbsListView(gridView);
		gridView.setAdapter(alphaInAnimationAdapter);

		// 记录时间
		BabyTime = (TextView) findViewById(R.id.baby_time);
		// 医院名称
		baby_hosptal = (EditText) findViewById(R.id.baby_hosptal);
		// 科目
		baby_suject = (EditText) findViewById(R.id.baby_suject);
		// 医生
		baby_doctor = (EditText) findViewById(R.id.baby_doctor);
		// 记录详细内容
		add_baby_context = (EditText) findViewById(R.id.add_baby_context);
		
		// 选择医院
		hospital_choose_tv = (TextView) findViewById(R.id.hospital_choose_tv);
		// 选择科室
		keshi_choose_tv = (TextView) findViewById(R.id.keshi_choose_tv);
		// 描述提示语
		context_tishi_tv = (TextView) findViewById(R.id.add_baby_context_tishi_tv);
		// Keeps the remaining-character counter current and trims the description when it grows
		// past num.
		add_baby_context.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;  
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the latest full text so afterTextChanged can compare its length with num.
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 280 characters gives "(20/300)"; with 301 the counter briefly reads -1
				// until the trim below runs again.
				int number = num - s.length();
				context_tishi_tv.setText("(" + number + "/" + num + ")");
				selectionStart = add_baby_context.getSelectionStart();
				selectionEnd = add_baby_context.getSelectionEnd();
				// Over the limit, removes the one character just before the cursor and moves the
				// caret back by one. Typing the 301st character at the end gives selectionStart
				// 301, so range 300..301 is deleted. setText fires the watcher again; that pass
				// sees 300 characters and does nothing.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					add_baby_context.setText(s);
					add_baby_context.setSelection(tempSelection);
				}
			}
		});

		BabyTime.setOnClickListener(this);
		hospital_choose_tv.setOnClickListener(this);
		keshi_choose_tv.setOnClickListener(this);

		dialog = new LoadingDialog(this);
		
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.baby_time:
			// The dialog writes the chosen time into str_add_baby_time and shows it in BabyTime.
			DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(this,str_add_baby_time,false); 
			dateTimePicKDialog.dateTimePicKDialog(BabyTime);
			break;
		case R.id.hospital_choose_tv:
			Intent intent = new Intent(this, BabyHealth_ChooseHospital.class);
			// The chosen name comes back in onActivityResult and is matched on RESULT_HOSPITAL.
			startActivityForResult(intent, RESULT_HOSPITAL);
			break;
		case R.id.keshi_choose_tv:
			Intent intent2 = new Intent(this, BabyHealth_ChooseKeShi.class);
			startActivityForResult(intent2, RESULT_KESHI);
			break;
		case R.id.imgBtnBack: 
			exit();
			break;
		case R.id.buttonRight:
			//获取参数 
			str_baby_hosptal = baby_hosptal.getText().toString();
			str_baby_suject = baby_suject.getText().toString();
			str_baby_doctor=baby_doctor.getText().toString();
			str_add_baby_context= add_baby_context.getText().toString();
			//如果医院名称为空的
			if( str_baby_hosptal .isEmpty()){
				// Checks run in field order and return at the first empty one, so each tap shows a
				// single toast.
				ToastUtil.showToast(AddBabyHealthRecordActivity.this, getResources().getString(R.string.hostptal_name_can_not_empty));
				return;
			}
			
			if( str_baby_suject .isEmpty()){
				ToastUtil.showToast(AddBabyHealthRecordActivity.this, getResources().getString(R.string.baby_suject_can_not_empty));
				return;
			}
			
			if( str_baby_doctor.isEmpty()){
				ToastUtil.showToast(AddBabyHealthRecordActivity.this, getResources().getString(R.string.str_baby_doctor_can_not_empty));
				return;
			}
			if( str_add_baby_context .isEmpty()){
				ToastUtil.showToast(AddBabyHealthRecordActivity.this, getResources().getString(R.string.str_add_baby_context_can_not_empty));
				return;
			}
			
			if( str_add_baby_time.length() ==0){
				ToastUtil.showToast(AddBabyHealthRecordActivity.this, getResources().getString(R.string.str_time_can_not_empty));
				return;
			}
			
			// At least one saved picture file name must be in the adapter.
			if( m_madapter.mItems.isEmpty()){
				ToastUtil.showToast(AddBabyHealthRecordActivity.this, getResources().getString(R.string.please_sel_a_pic));
				return;
			}
			// Reached only once all six checks pass.
			sendIntentResult();//展示数据信息到上一界面
			break; 
		default:
			break;
		}
	}

	/**
	 * Leaves at once only when all five text fields are empty; otherwise asks for confirmation.
	 * The picture list is not checked, so pictures alone do not trigger the dialog.
	 */
	private void exit(){
		if(TextUtils.isEmpty(BabyTime.getText().toString()) && TextUtils.isEmpty(baby_hosptal.getText().toString()) && TextUtils.isEmpty(baby_suject.getText().toString()) && TextUtils.isEmpty(baby_doctor.getText().toString()) 
				&& TextUtils.isEmpty(add_baby_context.getText().toString())){
			onBackPressed();
		}else{
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("确定要退出?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					})
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						// Cancelling just closes the dialog and keeps the form open.
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show(); 
			}
	}



	/**
	 * Sends the back key through exit() so a filled form asks before leaving; every key returns
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
		}
		return false;
	}

	/**
	 * The record is written to the local database first. Once it is written, it is returned as
	 * result code 1 together with the picture file names.
	 */
	private void sendIntentResult() {
		// A new record gets a random ID, BLID -1 and ZT and LC 0; the user and baby IDs come from
		// the global Constants.m_user_infor, which must be filled before this screen opens.
		UserLog mserlog = new UserLog();  
		mserlog.setID(UUID.randomUUID().toString());
		mserlog.setBLID(-1);
		mserlog.setYHID(Constants.m_user_infor.m_userifor.getyhid());
		mserlog.setBBID( Constants.m_user_infor.bbidForHeahtRecord);//添加的宝贝的号码
		
		mserlog.setSJ(str_add_baby_time.toString());
		mserlog.setYY(str_baby_hosptal);
		mserlog.setKS(str_baby_suject);
		mserlog.setYS(str_baby_doctor);
		mserlog.setJL(str_add_baby_context);
		mserlog.setZT(0);
		mserlog.setLC(0);
		// The record and the adapter's picture names are stored in a single call; on failure a
		// toast is shown and the screen stays open without a result.
		if (!m_LocalDBManager.addUserLog(mserlog, m_madapter.mItems, 0)) {
			ToastUtil.showToast(this, "保存病历失败");
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("SEND_USERLOGS", mserlog); 
		intent.putExtras(bundle);
		// The cast holds only while the adapter's mItems is an ArrayList, because
		// putStringArrayListExtra needs that type.
		intent.putStringArrayListExtra("SEND_PIC_LIST",( ArrayList<String>)m_madapter.mItems);

		// Clears the static upload flag in MainService after a new record is stored.
		MainService.isUPloadOK = false; 
		
		// Result code 1, with the record under SEND_USERLOGS and the picture names under
		// SEND_PIC_LIST.
		setResult(1, intent);  
		finish();
	}

	@Override
	protected void onDestroy() {
		m_LocalDBManager.closeDB();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 5 is tested before any request code and carries a PhotoSerializable under
		// SELECT_PIC; the camera case needs request code 1 together with RESULT_OK.
		if(resultCode == 5 ){
			if(data == null){
				return ;
			}
			PhotoSerializable m_PhotoSerializable=(PhotoSerializable) data.getSerializableExtra("SELECT_PIC");		
			// Replaces the pending batch; the task later appends the processed names to the
			// adapter.
			tpList.clear();
			tpList.addAll(m_PhotoSerializable.getList());	
			new ImageZoomAsyncTask().execute();
		}else if (requestCode == 1 && resultCode == RESULT_OK) {
			PhotoInfo temp = new PhotoInfo();
			// The camera wrote the full-size picture to the fixed temporary path, so it is queued
			// like a picked photo.
			temp.setPath_absolute(Environment.getExternalStorageDirectory() + TEMP_PHOTO_FILE);
			tpList.clear();
			tpList.add(temp);
			new ImageZoomAsyncTask().execute();
		}else if (resultCode == 6 ){
			// Result code 6 carries a full picture list under SEND_PIC_LIST, so the adapter is
			// cleared and refilled rather than merged.
			m_madapter.clear();
			List<String> list=data.getStringArrayListExtra("SEND_PIC_LIST");
			m_madapter.addAll(list); 
		}else if (requestCode== RESULT_HOSPITAL){
			if (data != null) {
				String hospital = data.getStringExtra("SEND_HOSPITAL_KESHI");
				baby_hosptal.setText(hospital);
			}

		} else if (requestCode== RESULT_KESHI){
			if (data != null) {
				String keshi = data.getStringExtra("SEND_HOSPITAL_KESHI");
				baby_suject.setText(keshi);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	private boolean isSDCARDMounted(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Builds a file URI under the external storage root from photo_file_name and creates its
	 * parent directories when the file does not exist yet.
	 */
	private Uri getTempUri() {
		File vFile = new File(Environment.getExternalStorageDirectory()+photo_file_name);
		if(!vFile.exists()){
		    File vDirPath = vFile.getParentFile();
		    vDirPath.mkdirs();
		}
		Uri uri = Uri.fromFile(vFile);
		return uri;
	}

	/**
	 * Writes a JPEG at quality 95 to PIC_PATH followed directly by filename, so PIC_PATH must end
	 * with a separator. Returns the compress result, or false if opening or closing the stream
	 * throws.
	 */
	boolean saveBitmap2file(Bitmap bmp,String filename) {
		boolean result = false;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 95;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream( UserInfoBean.PIC_PATH+ filename);
			result = bmp.compress(format, quality, stream);
		} catch (Exception e) {
			result =false;
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					result = false;
					e.printStackTrace();
				}
			}
		}
		return result;
	}


	/**
	 * Turns tpList into saved files: decoding and writing run in the background, and the names
	 * reach the adapter on the UI thread in onPostExecute.
	 */
	private  class ImageZoomAsyncTask extends  AsyncTask<Void, Integer, Object>{
		List<String> listpic;
		@Override
		protected void onPreExecute() {
			// A fresh list for each run, so two runs never share collected names.
			listpic= new ArrayList<String>(); 
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			for(int i=0;i<tpList.size();i++){
				PhotoInfo tp = tpList.get(i);
				// Keeps the total at nine at most. With 7 pictures and a batch of 4, i=0 and i=1
				// pass (7 and 8 are under 9) and i=2 and i=3 are skipped. The check counts batch
				// positions, not successful saves.
				if(m_madapter.mItems.size()+i < 9 ){
					//相册过来的缩放照片逻辑
					//源文件解析成Bitmap对象
					Bitmap cc = ImageScale.decodeSampledBitmapFromResource(tp.getPath_absolute());
					// If the save fails, no name is added and the picture is dropped without
					// notice.
					addPic2View(cc);
				}
			}
			return null; 
		}

		@Override
		protected void onPostExecute(Object result) {
			// The adapter is changed here, on the UI thread, because the grid reads mItems while
			// drawing.
			m_madapter.addAll(listpic);
			listpic.clear();
			dialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int i = -1+values[0];

		}

		public void addPic2View(Bitmap ss){
			// A random name keeps files from overwriting each other; only the name is kept, and
			// readers prefix PIC_PATH.
			String picuuid = UUID.randomUUID().toString();
			if(saveBitmap2file(ss,picuuid+".jpg")){
				String temp = picuuid+".jpg";
				listpic.add(temp);
			}
		}
	}

	/**
	 * Grid adapter over picture file names, with one extra final cell that acts as the add button.
	 * It is a static class, so the activity is held through mContext.
	 */
	private static class MyAdapter extends ArrayAdapter<String> {
		private AddBabyHealthRecordActivity mContext;

		private LruCache<String,Bitmap> mMemoryCache;

		public MyAdapter(AddBabyHealthRecordActivity context) {
			mContext = context;
			// Get max available VM memory, exceeding this amount will throw an
			// OutOfMemory exception. Stored in kilobytes as LruCache takes an
			// int in its constructor.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			// The budget is the whole VM maximum heap in kilobytes, and sizeOf also counts
			// kilobytes. A 256 MB heap gives 262144 KB, so eviction starts only after thumbnails
			// reach that total.
			final int cacheSize = maxMemory;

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
		public int getCount() {
			// One extra cell for the add button: with 3 pictures there are 4 cells, and position 3
			// is the button.
			return mItems.size()+1;
		}

		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// Reuses a recycled view, but the listener below is set again on every call because it
			// captures this position.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);//CENTER_CROP 保证图片长宽适应容器，及图片不缩放 | FIT_CENTER 按照图片比例进行缩放 |
				imageView.setPadding(8, 0, 8, 0);
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The final cell opens a dialog to choose the gallery picker or the camera;
					// any other cell opens the browse screen.
					if(position == mItems.size()){
						String[] setting_back_ground_pic_sel= mContext.getResources().getStringArray(R.array.str_arry_add_baby_image_methd);
						AlertDialog.Builder comfirmBuilder = new AlertDialog.Builder(mContext)
								.setTitle(mContext.getResources().getString(R.string.add_baby_image_methd))
								.setItems(setting_back_ground_pic_sel,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case 0:
												Intent intentregistered = new Intent(mContext, SelectPhotoActivity.class);
												// Request code 0; onActivityResult routes this
												// result by its result code.
												mContext.startActivityForResult(intentregistered, 0);
												break;
											case 1:
												Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
												Uri uri=null;
												try {
													// Creates an empty target file for the camera. If
													// that throws, uri stays null and the intent is
													// still sent with that extra.
													File file = new File(Environment.getExternalStorageDirectory() + TEMP_PHOTO_FILE);
													file.createNewFile();
													uri = Uri.fromFile(file);
												} catch (Exception e2) {
													e2.printStackTrace();
												}
												intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
												// Matched in onActivityResult as request code 1 with
												// RESULT_OK.
												mContext.startActivityForResult(intent1, 1); 
												break;
											default:
												break;
										}

									}
								});
						AlertDialog comfirmDialog = comfirmBuilder.create();
						comfirmDialog.setCanceledOnTouchOutside(true);
						comfirmDialog.show();
					}else{
						Intent intentregistered = new Intent(mContext,PictureBrowseAndDelActivity.class);
						// Sends the tapped index and the whole list of names under SEND_PIC_LIST.
						intentregistered.putExtra("SEND_PIC_POSION",position);
						intentregistered.putStringArrayListExtra("SEND_PIC_LIST",( ArrayList<String>)mItems);
						mContext.startActivityForResult(intentregistered, 0);	
					}

				}

			});
			Bitmap bitmap  ;
			// 最后一格显示添加图片按钮
			if(mItems.size() == position){
				// The add-button image is decoded on each call and not cached, at the same size as
				// the pictures: a third of the screen width by a seventh of its height.
				Bitmap bitmapOld = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.baby_add_image);
				bitmap = ThumbnailUtils.extractThumbnail(bitmapOld,UserInfoBean.dm.widthPixels / 3,UserInfoBean.dm.heightPixels / 7,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}else{	
				// The full path is the cache key, so a picture is decoded only once while its
				// entry stays in the cache.
				final String StrPath = UserInfoBean.PIC_PATH+mItems.get(position);
				bitmap= getBitmapFromMemCache(StrPath);
				if(bitmap == null){
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(StrPath);
					} catch (Exception e) {
						e.printStackTrace();
					}  

					Bitmap bitmapold = BitmapFactory.decodeStream(fis);
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// OPTIONS_RECYCLE_INPUT frees the full-size decode once the thumbnail is
					// built, so only the thumbnail is cached.
					bitmap = ThumbnailUtils.extractThumbnail(bitmapold,UserInfoBean.dm.widthPixels / 3,UserInfoBean.dm.heightPixels / 7,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					addBitmapToMemoryCache(StrPath, bitmap);
				}
			}
			imageView.setImageBitmap(bitmap);
			return imageView;
		}

		private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			// Keeps the first bitmap stored for a key and skips null, so a failed decode is not
			// cached and is tried again on the next getView.
			if (getBitmapFromMemCache(key) == null && bitmap !=null) {
				mMemoryCache.put(key, bitmap);
			}
		}

		private Bitmap getBitmapFromMemCache(String key) {
			return mMemoryCache.get(key);
		}
	}
}
