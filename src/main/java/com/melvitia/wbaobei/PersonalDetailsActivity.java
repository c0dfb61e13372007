/*
 * Shows and edits the logged-in user's profile: name, gender, email, a read-only phone number, a
 * province-city-district picked on three linked wheels, a free-text address, and a head image.
 * onCreate fills the form from the global user record in Constants. The save button checks the
 * input and runs UserDetailsAsyncTask, which posts the fields and, on success, writes them back
 * into that record and closes the screen. The head image goes from gallery or camera through a
 * system crop into a temp file; ImageZoomAsyncTask then saves it under a random name, and
 * ImageZoomUploadAsyncTask registers that name with the server and uploads the file to OSS.
 */
package com.melvitia.wbaobei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.UserDetailsReBean;
import com.melvitia.comm.bean.UserDetailsRspBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.RoundImageView;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.CheckRegularUtils;
import com.melvitia.wbaobei.util.ImageScale;
import com.melvitia.wbaobei.util.ToastUtil;
import com.melvitia.wbaobei.wheel.PullCityXML;
import com.melvitia.wbaobei.wheel.adapter.ArrayWheelAdapter;
import com.melvitia.wbaobei.wheel.listener.OnWheelChangedListener;
import com.melvitia.wbaobei.wheel.view.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Acts as the click listener for every view on the form and as the change listener for the three
 * address wheels.
 */
public class PersonalDetailsActivity extends NetCommonActivity implements
		View.OnClickListener, OnWheelChangedListener {
	private EditText userinfo_name;
	private RadioButton radio_male, radio_female;
	private EditText userinfo_email;
	private EditText userinfo_address;
	private TextView userinfo_phone;
	private TextView userinfo_city;
	private RelativeLayout city_layout;
	/**
	 * Created lazily on the first popup and reused afterwards, so the province data is parsed once
	 * per activity instance.
	 */
	private PullCityXML pcXML;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private TextView pop_tv_cancel, pop_tv_sure;
	private LoginRspBean loginUserinfo;
	private RoundImageView baby_head;

	/**
	 * The *_str fields are filled from the form when save is clicked. UserDetailsAsyncTask reads
	 * them on its worker thread and again in onPostExecute, so they must stay unchanged until that
	 * task finishes.
	 */
	private String userinfo_name_str;
	/**
	 * Holds the gender code sent as xb: 1 when male is checked, 2 otherwise.
	 */
	private Integer radio_female_str;
	private String userinfo_email_str;
	private String userinfo_phone_str;
	private String userinfo_address_str;

	/**
	 * Equals Activity.RESULT_CANCELED (0), so onActivityResult uses it to drop cancelled picker,
	 * camera or crop results.
	 */
	public static final int NONE = 0;
	/**
	 * The next three constants are request codes that route onActivityResult: camera capture,
	 * gallery pick, then crop result.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Both temp files sit at the root of external storage. The capture file is the camera's
	 * output, and the result file is the crop's output.
	 */
	private static final String TEMP_PHOTO_FILE_BABY_HEAD_CAPTURE = "/tempPhotoBaby_head_capture.jpg";
	private static final String TEMP_PHOTO_FILE_BABY_HEAD_RELSULT = "/tempPhotoBaby_head_result.jpg";
	/**
	 * Capture file URI; it is set only when the camera option is chosen and is read again once the
	 * photo comes back.
	 */
	Uri uri = null;
	/**
	 * Crop output URI, set in startPhotoZoom and read by ImageZoomAsyncTask on its worker thread.
	 */
	Uri uri_result = null;
	/**
	 * File name of the current head image inside PIC_BABY_HEAD_PATH. It starts as the stored
	 * txtpm, is replaced by the saved crop, and is sent to the server and used as the OSS key
	 * suffix.
	 */
	String reslutPicnmae;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_details);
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
		buttonRight.setText("保存");
		txtViewcenter.setText("个人详情");
		// Assigned before any task can run, because both save tasks post through m_Connection.
		m_Connection=Connection.getConnection();
		userinfo_name = (EditText) findViewById(R.id.edit_userinfo_name);
		radio_male = (RadioButton) findViewById(R.id.radio_male);
		radio_female = (RadioButton) findViewById(R.id.radio_female);
		userinfo_email = (EditText) findViewById(R.id.edit_userinfo_email);
		userinfo_phone = (TextView) findViewById(R.id.edit_userinfo_phone);
		userinfo_address = (EditText) findViewById(R.id.edit_userinfo_address);
		baby_head = (RoundImageView) findViewById(R.id.baby_head);
		userinfo_city = (TextView) findViewById(R.id.edit_userinfo_city);
		city_layout = (RelativeLayout) findViewById(R.id.userinfo_city_layout);
		// Male is the default so the form has a gender even when no user record is loaded.
		radio_male.setChecked(true);
		radio_female.setChecked(false);
		radio_male.setOnClickListener(this);
		radio_female.setOnClickListener(this);
		baby_head.setOnClickListener(this);
		city_layout.setOnClickListener(this);
		// When no record is loaded, every field keeps its layout default and male stays checked.
		loginUserinfo = Constants.m_user_infor.m_userifor;
		if (loginUserinfo != null) {
			userinfo_name.setText((loginUserinfo.mc != null) ? loginUserinfo.mc
					: "");
			userinfo_email
					.setText((loginUserinfo.yx != null) ? loginUserinfo.yx : "");
			userinfo_phone
					.setText((loginUserinfo.sjh != null) ? loginUserinfo.sjh
							: "");
			if (loginUserinfo.dz != null
					&& !TextUtils.isEmpty(loginUserinfo.dz)) {
				// 地址格式：省-市-区-详细地址
				String[] address = loginUserinfo.dz.split("-", 4);
				if (address.length == 4) {
					userinfo_city.setText(address[0] + "-" + address[1] + "-"
							+ address[2]);
					userinfo_address.setText(address[3]);
				} else {
					userinfo_city.setText("");
					userinfo_address.setText(loginUserinfo.dz);
				}
			} else {
				userinfo_city.setText("");
				userinfo_address.setText("");
			}

			// Only xb == 1 selects male. Any other value, including 0, selects female.
			if (loginUserinfo.xb == 1) {
				radio_male.setChecked(true);
				radio_female.setChecked(false);
			} else {
				radio_male.setChecked(false);
				radio_female.setChecked(true);
			}
			reslutPicnmae = loginUserinfo.txtpm;
			// Loads the cached head image from local storage. If the file is missing or cannot be
			// read, the exception is printed and the layout's default image stays.
			try {
				String s = UserInfoBean.PIC_BABY_HEAD_PATH+reslutPicnmae;
				FileInputStream fis = new FileInputStream(s);
				Bitmap bitmapold = BitmapFactory.decodeStream(fis);
				if (bitmapold != null) {
					baby_head.setImageBitmap(bitmapold);
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();

		switch (viewid) {
		// Offers two sources. Index 0 opens the gallery with request code PHOTOZOOM, and index 1
		// opens the camera with PHOTOHRAPH; both results then go through the crop in
		// onActivityResult.
		case R.id.baby_head:
			String[] setting_back_ground_pic_sel = getResources()
					.getStringArray(R.array.setting_back_ground_pic_sel);
			AlertDialog.Builder comfirmBuilder = new AlertDialog.Builder(
					PersonalDetailsActivity.this)
					.setTitle(getResources().getString(R.string.sel))
					.setItems(setting_back_ground_pic_sel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// 选择图库
										Intent intent0 = new Intent(
												Intent.ACTION_PICK, null);
										intent0.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												IMAGE_UNSPECIFIED);
										startActivityForResult(intent0,
												PHOTOZOOM);
										break;
									case 1:
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The empty target file is created first so its URI can be
										// passed as the camera output. If creation throws, uri
										// keeps its previous value, which is null on first use.
										try {
											// 创建文件系统
											File file = new File(
													Environment
															.getExternalStorageDirectory()
															+ TEMP_PHOTO_FILE_BABY_HEAD_CAPTURE);
											file.createNewFile();
											uri = Uri.fromFile(file);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT, uri);
										startActivityForResult(intent,
												PHOTOHRAPH);
										break;
									}
								}
							});
			AlertDialog comfirmDialog = comfirmBuilder.create();
			comfirmDialog.setCanceledOnTouchOutside(true);
			comfirmDialog.show();

			break;
		// Each radio button's handler keeps the other one in the opposite state, so exactly one
		// gender stays checked.
		case R.id.radio_male:
			if (radio_male.isChecked()) {
				radio_female.setChecked(false);
			} else {
				radio_female.setChecked(true);
			}
			break;
		case R.id.radio_female:
			if (radio_female.isChecked()) {
				radio_male.setChecked(false);
			} else {
				radio_male.setChecked(true);
			}
			break;
		case R.id.userinfo_city_layout:
			showPopwindow();
			break;
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		// Validation runs in order and stops at the first failure: name is required; email may be
		// empty but otherwise must pass isEmailNO; city and detail address must be both empty or
		// both filled.
		case R.id.buttonRight:
			userinfo_name_str = userinfo_name.getText().toString();
			userinfo_email_str = userinfo_email.getText().toString();
			// The phone TextView is not editable. Its text is kept only to copy it back into the
			// global record after a successful save.
			userinfo_phone_str = userinfo_phone.getText().toString();
			userinfo_address_str = userinfo_address.getText().toString();
			if (radio_male.isChecked()) {
				radio_female_str = 1;
			} else {
				radio_female_str = 2;
			}
			if (userinfo_name_str.isEmpty()) {
				ToastUtil.showToast(this, R.string.userinfo_name_cannot_empty);
			} else if (!TextUtils.isEmpty(userinfo_email_str)
					&& !CheckRegularUtils.isEmailNO(userinfo_email_str)) {
				ToastUtil.showToast(this, R.string.userinfo_email_error_empty);
			} else if (!TextUtils.isEmpty(userinfo_city.getText())
					&& TextUtils.isEmpty(userinfo_address_str)) {
				ToastUtil
						.showToast(this, R.string.userinfo_address_cannot_empty);
			} else if (!TextUtils.isEmpty(userinfo_address_str)
					&& TextUtils.isEmpty(userinfo_city.getText())) {
				ToastUtil.showToast(this, R.string.userinfo_citys_cannot_empty);
			} else {
				UserDetailsAsyncTask task = new UserDetailsAsyncTask();
				task.execute();
			}
			break;
		}

	}

	/**
	 * Builds a bottom popup with the three address wheels. Confirming writes
	 * "province-city-district" into the city field, and cancelling leaves that field as it was.
	 */
	public void showPopwindow() {

		// parent顶级View不要使用任何布局，否则弹出窗体的背景无全屏效果
		View parent = ((ViewGroup) this.findViewById(android.R.id.content))
				.getChildAt(0);
		// 利用布局文件获得View
		View popView = View.inflate(this, R.layout.city_pop_menu, null);

		mViewProvince = (WheelView) popView.findViewById(R.id.id_wl_province);
		mViewCity = (WheelView) popView.findViewById(R.id.id_wl_city);
		mViewDistrict = (WheelView) popView.findViewById(R.id.id_wl_district);

		pop_tv_cancel = (TextView) popView.findViewById(R.id.id_tv_pop_cancel);
		pop_tv_sure = (TextView) popView.findViewById(R.id.id_tv_pop_sure);
		// The listeners must be attached before setUpData so the wheels start linked. The click
		// listeners set on the two buttons here are replaced further down by this method's own
		// anonymous listeners.
		setUpListener();
		setUpData();
		// Measuring with UNSPECIFIED gives the popup's natural height. The width is the full
		// screen width.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		popView.measure(w, h);
		int height = popView.getMeasuredHeight(); // 获取测量后的高度
		int width = getResources().getDisplayMetrics().widthPixels;

		// 创建一个PopuWidow对象
		final PopupWindow popWindow = new PopupWindow(popView, width, height);
		// 设置显示动画
		popWindow.setAnimationStyle(R.style.AnimBottom);
		// 设置可以获得焦点
		popWindow.setFocusable(true);
		// 设置点击外部不可被关闭
		popWindow.setOutsideTouchable(false);
		pop_tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		pop_tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the wheels' current indexes and looks up their names. If the chosen city
				// has no district list, the district is left empty, giving a value such as "P-C-".
				int pCurrent = mViewProvince.getCurrentItem();
				String currentProviceName = pcXML.getmProvinceDatas()[pCurrent];
				int pCurrentCity = mViewCity.getCurrentItem();
				String currentCityName = pcXML.getmCitisDatasMap().get(
						currentProviceName)[pCurrentCity];
				int pCurrentDistrict = mViewDistrict.getCurrentItem();
				String[] currentDists = pcXML.getmDistrictDatasMap().get(
						currentCityName);
				String currentDistName = currentDists != null ? currentDists[pCurrentDistrict] : "";
				userinfo_city.setText(currentProviceName + "-"
						+ currentCityName + "-" + currentDistName);
				popWindow.dismiss();
			}
		});
		// 设置背景颜色变暗
		ColorDrawable dw = new ColorDrawable(0x30000000);
		popWindow.setBackgroundDrawable(dw);
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Every wheel reports scrolls to onChanged, which cascades updates from province down to
	 * district.
	 */
	public void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		pop_tv_cancel.setOnClickListener(this);
		pop_tv_sure.setOnClickListener(this);
	}

	public void setUpData() {

		if (pcXML == null) {
			pcXML = new PullCityXML(this);
			pcXML.initProvinceDatas();
		}
		// Visible item counts are set on all three wheels, but this method binds only the province
		// adapter directly; updateCities and updateAreas fill the others starting from index 0.
		// updateAreas runs twice here because updateCities also calls it.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, pcXML
				.getmProvinceDatas()));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Relies on pcXML's current province, which updateCities sets, so updateCities must run
		// first whenever the province changes.
		int pCurrent = mViewCity.getCurrentItem();
		pcXML.setmCurrentCityName(pcXML.getmCitisDatasMap().get(
				pcXML.getmCurrentProviceName())[pCurrent]);
		String[] areas = pcXML.getmDistrictDatasMap().get(
				pcXML.getmCurrentCityName());
		// A city without districts gets a single empty entry so the wheel still has one item to
		// show and select.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Records the selected province in pcXML before reading its cities; updateAreas depends on
		// this value.
		int pCurrent = mViewProvince.getCurrentItem();
		pcXML.setmCurrentProviceName(pcXML.getmProvinceDatas()[pCurrent]);
		String[] cities = pcXML.getmCitisDatasMap().get(
				pcXML.getmCurrentProviceName());
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Resets to the first city and then refreshes districts, so the district wheel never keeps
		// an index from the old city.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// Only the district wheel updates pcXML's district name and zip code; the popup's
			// confirm button reads the wheels directly.
			pcXML.setmCurrentDistrictName(pcXML.getmDistrictDatasMap().get(
					pcXML.getmCurrentCityName())[newValue]);
			pcXML.setmCurrentZipCode(pcXML.getmZipcodeDatasMap().get(
					pcXML.getmCurrentDistrictName()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop result leaves the current image and temp URIs
		// unchanged.
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// The camera writes to the file in uri and may return a null Intent, so the crop is
			// started before the null check below.
			startPhotoZoom(uri); // 开始对图片进行裁剪处理
		}

		// The gallery result below is handled only when an Intent comes back. The crop writes
		// into uri_result and may return none.
		if (data == null && requestCode != PHOTORESOULT)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			// The gallery returns the picked image's content URI in the Intent data, and that URI
			// goes straight to the crop.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			ImageZoomAsyncTask task = new ImageZoomAsyncTask();
			task.execute();
		}
	}

	/**
	 * Starts the system crop on the given image and writes the output to the fixed result file;
	 * PHOTORESOULT then brings control back to onActivityResult.
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			// 创建文件系统
			File file = new File(Environment.getExternalStorageDirectory()
					+ TEMP_PHOTO_FILE_BABY_HEAD_RELSULT);
			file.createNewFile();
			uri_result = Uri.fromFile(file);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 486);
		intent.putExtra("aspectY", 486);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 486);
		intent.putExtra("outputY", 486);
		// With return-data false the bitmap is not put into the result Intent; it is written to
		// uri_result instead.
		intent.putExtra("return-data", false);
		// 传入目标文件
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_result);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Saves the cropped image in the background, then shows it and starts the upload on the UI
	 * thread. It communicates with them only through reslutPicnmae.
	 */
	private class ImageZoomAsyncTask extends AsyncTask<Void, Integer, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			// If no crop URI was set, nothing is saved and reslutPicnmae keeps its previous name,
			// so onPostExecute reloads and re-uploads the earlier image.
			if (uri_result != null) {
				Bitmap cc = ImageScale.decodeSampledBitmapFromResource(
						uri_result.getPath());
				addPic2View(cc);
				// Waits half a second after saving before onPostExecute reads the file back.
				SystemClock.sleep(500);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// Reads the saved file back from local storage rather than using the decoded
				// bitmap. The upload starts only if this read succeeds, because any exception
				// skips the execute call.
				FileInputStream fis = new FileInputStream(UserInfoBean.PIC_BABY_HEAD_PATH+ reslutPicnmae);
				Bitmap bitmapold = BitmapFactory.decodeStream(fis);
				baby_head.setImageBitmap(bitmapold);
				fis.close();
				new ImageZoomUploadAsyncTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * 简单地保存Bitmap到SD卡
		 * 
		 * @param bmp
		 *            : 图片
		 * @param filename
		 *            ：文件名
		 */
		boolean saveBitmap2file(Bitmap bmp, String filename) {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			int quality = 95;
			OutputStream stream = null;
			try {
				String dirPath = UserInfoBean.PIC_BABY_HEAD_PATH;
				File dirFile = new File(dirPath);
				if (!dirFile.exists()) {
					// mkdir creates only the last directory level, so the parent path must already
					// exist.
					dirFile.mkdir();
				}
				reslutPicnmae=filename;
				stream = new FileOutputStream(UserInfoBean.PIC_BABY_HEAD_PATH+ filename);
				return bmp.compress(format, quality, stream);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void addPic2View(Bitmap ss) {
			// A random UUID gives each crop a new file name, for example "3f2a...-....jpg", so
			// earlier images are not overwritten.
			String picuuid = UUID.randomUUID().toString();

			if (saveBitmap2file(ss, picuuid+".jpg")) {
			
			}
		}

	}

	/**
	 * Sends the new image name to users/yhtx and, if the server accepts it, uploads the local file
	 * to OSS at "<yhid>/<name>". Returns 1 on the first upload try, 2 or 3 on later tries, -2 if
	 * all three fail, 0 for other codes or early failures, and null when there is no response or
	 * it cannot be parsed.
	 */
	class ImageZoomUploadAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			UserDetailsReBean userDetailsReBean = new UserDetailsReBean();
			userDetailsReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
			userDetailsReBean.token = Constants.m_user_infor.m_userifor.gettoken();
			userDetailsReBean.txtpm = reslutPicnmae;
			String result = m_Connection.postDataSerial(
					new RequestBean(userDetailsReBean.toJsonString(), getClass()
							.getName(), Constants.MARK_USER_ICON_SAVE),
							"users/yhtx");
			
			// A null response is treated as no network, and the toast is posted to the UI thread
			// because this runs on a worker thread.
			if (result == null) {
				runOnUiThread(new Runnable() {
					   @Override
					public void run() {
						ToastUtil.showToast(PersonalDetailsActivity.this,
								R.string.no_network);
					   }
					  });
				return null;
			}

			UserDetailsRspBean ss = new UserDetailsRspBean();
			try {
				ss = BaseRspBean.fromJson(result, UserDetailsRspBean.class);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					   @Override
					public void run() {
						ToastUtil.showToast(PersonalDetailsActivity.this,
								R.string.no_network);
					   }
					  });
				e.printStackTrace();
				return null;
			}
			// Dispatches on the first character of the response code, so "1" and "10" are both
			// handled by case '1'.
			int resultcode = ss.getcode().charAt(0);
			switch (resultcode) {
		
			case '1':
				   String currentPath = ""+ Constants.m_user_infor.m_userifor.getyhid();
				   boolean flag=false;
			       try {
			    	   // An empty name returns 1 without uploading. A null name throws here before
			    	   // flag is set, so the result is 0.
			    	   if(!reslutPicnmae.isEmpty()){
			    		   // flag is set only after this pause, so the retries run only if the
			    		   // failure happened during the OSS upload.
			    		   Thread.sleep(1000);
			    		   flag=true;
			    		   OSSFile ossFile = AppUtil.ossService.getOssFile(MainService.getOSSBucket(), currentPath+"/"+reslutPicnmae);
						   ossFile.setUploadFilePath(UserInfoBean.PIC_BABY_HEAD_PATH+reslutPicnmae, "file");
						   ossFile.enableUploadCheckMd5sum();
						   ossFile.upload();
			    	   }
			    	   
					return 1;
				} catch (Exception e) {
					// 上传失败时重试两次
					if(flag){
						try {
					    	      OSSFile ossFile = AppUtil.ossService.getOssFile(MainService.getOSSBucket(), currentPath+"/"+reslutPicnmae);
								  ossFile.setUploadFilePath(UserInfoBean.PIC_BABY_HEAD_PATH+reslutPicnmae, "file");
								  ossFile.enableUploadCheckMd5sum();
								  ossFile.upload();
								  return 2;
							  
								} catch (Exception e1) {
									try {
										OSSFile ossFile = AppUtil.ossService.getOssFile(MainService.getOSSBucket(), currentPath+"/"+reslutPicnmae);
										ossFile.setUploadFilePath(UserInfoBean.PIC_BABY_HEAD_PATH+reslutPicnmae, "file");
										ossFile.enableUploadCheckMd5sum();
										ossFile.upload();
										return 3;
									
									} catch (Exception e3) {
										e3.printStackTrace();
										return -2;
									}
								}
					}
					return 0;
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		   // Only results 1 to 3 count as success. The global record's txtpm is then updated and
		   // persisted through saveUserInfoBean, so later visits load the new image name.
		   if(result!=null&&(result==1||result==2||result==3)){
			   if(!TextUtils.isEmpty(reslutPicnmae)){
				   Constants.m_user_infor.m_userifor.txtpm=reslutPicnmae;
				   saveUserInfoBean(Constants.m_user_infor);
			   }
		   }
		}

	}

	/**
	 * Posts the edited profile to users/yhxx. Returns "success" only for a code starting with '1';
	 * onPostExecute then updates the global record and closes the screen, and any other result
	 * keeps the form open.
	 */
	class UserDetailsAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			UserDetailsReBean userDetailsReBean = new UserDetailsReBean();
			userDetailsReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
			userDetailsReBean.token = Constants.m_user_infor.m_userifor
					.gettoken();
			userDetailsReBean.mc = userinfo_name_str;
			userDetailsReBean.xb = radio_female_str;
			userDetailsReBean.yx = userinfo_email_str;
			// The phone number is sent from the stored record, not from the screen.
			userDetailsReBean.sjh = Constants.m_user_infor.m_userifor.sjh;
			// The address is sent only when both parts are present; for example, city "P-C-D" and
			// address "Rd 5" give "P-C-D-Rd 5". Otherwise an empty string clears it.
			if (!TextUtils.isEmpty(userinfo_city.getText())
					&& !TextUtils.isEmpty(userinfo_address_str)) {
				userDetailsReBean.dz = userinfo_city.getText() + "-"
						+ userinfo_address_str;
			} else {
				userDetailsReBean.dz = "";
			}

			String result = m_Connection.postDataSerial(
					new RequestBean(userDetailsReBean.toJsonString(), getClass()
							.getName(), Constants.MARK_USER_DETAILS_SAVE),
							"users/yhxx");
			if (result == null) {
				runOnUiThread(new Runnable() {
					   @Override
					public void run() {
						ToastUtil.showToast(PersonalDetailsActivity.this,
								R.string.no_network);
					   }
					  });
				return null;
			}

			UserDetailsRspBean ss = new UserDetailsRspBean();
			try {
				ss = BaseRspBean.fromJson(result, UserDetailsRspBean.class);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					   @Override
					public void run() {
						ToastUtil.showToast(PersonalDetailsActivity.this,
								R.string.no_network);
					   }
					  });
				e.printStackTrace();
				return null;
			}
			int resultcode = ss.getcode().charAt(0);
			switch (resultcode) {
			case '1':
				return "success";
			case '0':
				// Code "01" is handled by tokenisInvalid; any other code starting with '0' shows
				// the server's message.
				if (ss.getcode().equals("01")) {
					tokenisInvalid();
				} else {
					ToastUtil.showToast(PersonalDetailsActivity.this,
							ss.getMessage());
				}
				break;
			case '9':
				ToastUtil.showToast(PersonalDetailsActivity.this,
						ss.getMessage());
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String aVoid) {
			super.onPostExecute(aVoid);
			// The global record is changed only after the server confirms, using the values
			// captured at the moment save was clicked. The address is rebuilt the same way as in
			// doInBackground.
			if ("success".equals(aVoid)) {
				Constants.m_user_infor.m_userifor.mc = userinfo_name_str;
				Constants.m_user_infor.m_userifor.xb = radio_female_str;
				Constants.m_user_infor.m_userifor.yx = userinfo_email_str;
				Constants.m_user_infor.m_userifor.sjh = userinfo_phone_str;
				if (!TextUtils.isEmpty(userinfo_address_str)
						&& !TextUtils.isEmpty(userinfo_city.getText()
								.toString())) {
					Constants.m_user_infor.m_userifor.dz = userinfo_city
							.getText().toString()
							+ "-" + userinfo_address_str;
				} else {
					Constants.m_user_infor.m_userifor.dz = "";
				}
				ToastUtil.showToast(PersonalDetailsActivity.this, "保存成功");
				PersonalDetailsActivity.this.finish();

			}
		}

	}

}
