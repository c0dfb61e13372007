/*
 * Provides a screen that either adds a new baby record or edits an existing one, depending on the
 * "SEND_WHTICH_BABY" index extra. A head photo is picked from the gallery or taken with the
 * camera, cropped by the system crop activity into a temp file, then saved by ImageZoomAsyncTask
 * as a UUID-named JPEG under PIC_BABY_HEAD_PATH, with its name kept in reslutPicnmae. Save checks
 * the name and birthday, then BabyHeadPicUploadAsyncTask posts to "bb/save" or "bb/xgbb" and
 * uploads the photo to OSS. It then updates the shared bbList in Constants.m_user_infor and
 * persists it. The fields mc, xb, subcsrq, reslutPicnmae and position are written on the UI thread
 * and read by the background tasks.
 */
package com.melvitia.wbaobei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.AddBabyReBean;
import com.melvitia.comm.bean.AddBabyRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.ChangeBabyReBean;
import com.melvitia.comm.bean.ChangeBabyRspBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.DateTimePickDialogUtil;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.custom.RoundImageView;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.ImageScale;
import com.melvitia.wbaobei.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

public class AddBabyActivity extends NetCommonActivity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult: 1 is camera capture, 2 is gallery pick, 3 is the
	 * crop result. NONE is compared against resultCode; 0 equals Activity.RESULT_CANCELED, so
	 * cancelled results are dropped.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Temp files in the external storage root. The capture file receives the camera output and the
	 * result file receives the crop output; both are reused on every pick.
	 */
	private static final String TEMP_PHOTO_FILE_BABY_HEAD_CAPTURE = "/tempPhotoBaby_head_capture.jpg";
	private static final String TEMP_PHOTO_FILE_BABY_HEAD_RELSULT = "/tempPhotoBaby_head_result.jpg";
	RoundImageView m_babyRoundImageView;
	EditText edit_baby_name;
	RadioButton radio_male;
	RadioButton radio_female;
	RelativeLayout baby_birthday_layout;
	TextView edit_baby_birthday;
	/**
	 * Birthday text read from the TextView when Save is pressed; csrq is the separate builder
	 * handed to the date picker.
	 */
	private String subcsrq;

	/**
	 * uri is the camera output target set when the camera item is chosen; uri_result is the crop
	 * output set in startPhotoZoom and read by ImageZoomAsyncTask.
	 */
	Uri uri = null;
	Uri uri_result = null;

	/**
	 * Index into bbList of the record being edited; -1 selects the add branch in
	 * BabyHeadPicUploadAsyncTask.
	 */
	int position;
	LoadingDialog dialog;
	Connection m_Connection;

	/**
	 * Copied from the views on Save so the background task never reads views; xb is 1 for male and
	 * 2 for female.
	 */
	String mc;
	int xb;

	StringBuilder csrq;
	/**
	 * File name of the head picture under PIC_BABY_HEAD_PATH, sent as both txtpm and tpdz. It is
	 * empty when there is no picture, starts as the stored name in edit mode, and is replaced
	 * after a successful crop save.
	 */
	String reslutPicnmae;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bayby);
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		Button buttonRight = (Button) relativeLayoutTop.findViewById(R.id.buttonRight);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		buttonRight.setText("保存");
		dialog = new LoadingDialog(this);
		m_Connection = Connection.getConnection();
		m_babyRoundImageView = (RoundImageView) findViewById(R.id.baby_head);
		edit_baby_name = (EditText) findViewById(R.id.edit_baby_name);
		radio_male = (RadioButton) findViewById(R.id.radio_male);
		radio_female = (RadioButton) findViewById(R.id.radio_female);
		baby_birthday_layout = (RelativeLayout) findViewById(R.id.baby_birthday_layout);
		edit_baby_birthday = (TextView) findViewById(R.id.edit_baby_birthday);

		// New records default to male.
		radio_male.setChecked(true);
		radio_female.setChecked(false);

		m_babyRoundImageView.setOnClickListener(this);
		baby_birthday_layout.setOnClickListener(this);
		radio_male.setOnClickListener(this);
		radio_female.setOnClickListener(this);
		position = getIntent().getIntExtra("SEND_WHTICH_BABY", -1);

		csrq = new StringBuilder();
		reslutPicnmae = new String();
		// Edit mode only when the index is inside bbList. For example, index 5 with 3 babies falls
		// to the else branch, which resets position to -1 so the upload task takes the add path.
		if (-1 != position && position < Constants.m_user_infor.m_userifor.bbList.size()) {
			reslutPicnmae = Constants.m_user_infor.m_userifor.bbList.get(position).txtpm;
			// Shows the locally stored head file; if it is missing, the exception is printed and
			// the layout's default image stays.
			try {
				String path = UserInfoBean.PIC_BABY_HEAD_PATH +
						reslutPicnmae;
				FileInputStream fis = new FileInputStream(path);
				Bitmap bitmapold = BitmapFactory.decodeStream(fis);
				m_babyRoundImageView.setImageBitmap(bitmapold);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			edit_baby_name.setText(Constants.m_user_infor.m_userifor.bbList.get(position).mc);
			if (Constants.m_user_infor.m_userifor.bbList.get(position).xb == 1) {
				radio_male.setChecked(true);
				radio_female.setChecked(false);
			} else {
				radio_male.setChecked(false);
				radio_female.setChecked(true);
			}
			edit_baby_birthday.setText(Constants.m_user_infor.m_userifor.bbList.get(position).csrq);
			// Seeds the builder given to the date picker with the stored birthday.
			csrq.setLength(0);
			csrq.append(Constants.m_user_infor.m_userifor.bbList.get(position).csrq);
			txtViewcenter.setText("宝贝修改");
		} else {
			position = -1;
			txtViewcenter.setText("宝贝添加");
		}
	}

	/**
	 * Camera result crops the capture uri; gallery result crops the picked uri from data; crop
	 * result starts ImageZoomAsyncTask. Only the gallery branch needs data, because the camera and
	 * crop outputs go to EXTRA_OUTPUT files.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != NONE) {
			if (requestCode == PHOTOHRAPH) {
				startPhotoZoom(uri);
			}
			if (null != data && requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			if (requestCode == PHOTORESOULT) {
				new ImageZoomAsyncTask().execute();
			}
		}
	}

	/**
	 * Requests a square 486x486 crop. With return-data false the image is written to uri_result
	 * instead of returned in the intent. If creating the temp file throws, uri_result keeps its
	 * earlier value.
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + TEMP_PHOTO_FILE_BABY_HEAD_RELSULT);
			file.createNewFile();
			uri_result = Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN); // 调用android中自带的图片剪切
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 486);
		intent.putExtra("aspectY", 486);
		intent.putExtra("outputX", 486);
		intent.putExtra("outputY", 486);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_result);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.imgBtnBack:
			exit();
			break;
		case R.id.buttonRight:
			// Values are copied into fields before the task starts because doInBackground reads
			// them from its worker thread.
			mc = edit_baby_name.getText().toString();
			if (radio_male.isChecked()) {
				xb = 1;
			} else {
				xb = 2;
			}
			subcsrq = edit_baby_birthday.getText().toString();
			// The name is checked before the birthday; only an empty name is rejected, so a name
			// of spaces passes.
			if (mc.isEmpty()) {
				ToastUtil.showToast(AddBabyActivity.this, "姓名不能为空");
			} else if (TextUtils.isEmpty(subcsrq)) {
				ToastUtil.showToast(AddBabyActivity.this, "请选择出生日期");
			} else {

				new BabyHeadPicUploadAsyncTask().execute();
			}
			break;
		// The two radio buttons are kept exclusive by hand: checking one unchecks the other.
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
		// Item 0 of the string array opens the gallery and item 1 the camera, so the array order
		// must match these cases.
		case R.id.baby_head:
			String[] setting_back_ground_pic_sel = getResources()
					.getStringArray(R.array.setting_back_ground_pic_sel);
			AlertDialog.Builder comfirmBuilder = new AlertDialog.Builder(AddBabyActivity.this)
					.setTitle(getResources().getString(R.string.sel))
					.setItems(setting_back_ground_pic_sel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								startActivityForResult(intent, PHOTOZOOM);
								break;
							case 1:
								Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								try {
									// The camera writes the full image to the capture file;
									// onActivityResult then crops from uri.
									File file = new File(Environment.getExternalStorageDirectory()
											+ TEMP_PHOTO_FILE_BABY_HEAD_CAPTURE);
									file.createNewFile();
									uri = Uri.fromFile(file);
								} catch (Exception e) {
									e.printStackTrace();
								}
								intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent1, PHOTOHRAPH);
								break;
							}
						}
					});
			AlertDialog comfirmDialog = comfirmBuilder.create();
			comfirmDialog.setCanceledOnTouchOutside(true);
			comfirmDialog.show();
			break;
		case R.id.baby_birthday_layout:
			// The picker gets the csrq builder and the birthday TextView; the TextView's text is
			// what Save reads.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(AddBabyActivity.this, csrq,
					false);
			dateTimePicKDialog.dateTimePicKDialog(edit_baby_birthday);
			break;
		}
	}

	/**
	 * Sends the add or edit request off the UI thread and returns an outcome code. 0 means added,
	 * -2 added but photo upload failed, -1 or -3 add failed, 1 edited, -5 edited but photo upload
	 * failed, -4 or -6 edit failed, -7 server code starting with '0', -8 no response.
	 */
	private class BabyHeadPicUploadAsyncTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int outcome;
			// First character of the server code: '1' is success, '0' failure, where "01" also
			// triggers tokenisInvalid.
			char returncode = 0;
			if (position == -1) {
				AddBabyRspBean rsp;
				try {
					AddBabyReBean m_AddBabyReBean = new AddBabyReBean();
					m_AddBabyReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
					m_AddBabyReBean.token = Constants.m_user_infor.m_userifor.gettoken();
					m_AddBabyReBean.mc = mc;
					m_AddBabyReBean.xb = xb;
					m_AddBabyReBean.csrq = subcsrq;
					m_AddBabyReBean.txtpm = reslutPicnmae;
					m_AddBabyReBean.tpdz = reslutPicnmae;

					// A null result is treated as no network and returns -8 after a toast.
					String result = m_Connection.postDataSerial(
							new RequestBean(m_AddBabyReBean.toJsonString(), getClass().getName(),
									Constants.MARK_BABY_SAVE_QUERY), "bb/save");
					if (null == result) {
						// 网络连接失败,
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showToast(AddBabyActivity.this, R.string.no_network);
							}
						});
						outcome = -8;
						return outcome;
					}
					// 处理正常数据
					rsp = BaseRspBean.fromJson(result,
							AddBabyRspBean.class);
					// An empty code makes charAt throw, which the catch below turns into -1.
					returncode = rsp.getcode().charAt(0);
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.showToast(AddBabyActivity.this, R.string.no_network);
						}
					});
					e.printStackTrace();
					outcome = -1;
					return outcome;
				}
				switch (returncode) {
				case '1':
					// 服务器端返回添加成功
					String currentPath = Constants.m_user_infor.m_userifor.getyhid() + "/" + rsp.bbid;
					boolean needdeletecopy = false;
					try {
						// With no picture the upload is skipped and the outcome is 0.
						if (!reslutPicnmae.isEmpty()) {
							Thread.sleep(800);
							needdeletecopy = true;
							OSSFile ossFile = AppUtil.ossService.getOssFile(
									MainService.getOSSBucket(), currentPath + "/" + reslutPicnmae);
							ossFile.setUploadFilePath(UserInfoBean.PIC_BABY_HEAD_PATH
									+ reslutPicnmae, "file");
							ossFile.enableUploadCheckMd5sum();
							ossFile.upload();
						}
						outcome = 0;
					} catch (Exception e) {

						// The upload is retried up to two more times, but only if the first
						// attempt had begun. An InterruptedException from the sleep, thrown before
						// the flag is set, gives -2 straight away.
						if (needdeletecopy) {
							try {
								OSSFile ossFile = AppUtil.ossService
										.getOssFile(MainService.getOSSBucket(), currentPath
												+ "/" + reslutPicnmae);
								ossFile.setUploadFilePath(UserInfoBean.PIC_BABY_HEAD_PATH
										+ reslutPicnmae, "file");
								ossFile.enableUploadCheckMd5sum();
								ossFile.upload();
								outcome = 0;
							} catch (Exception e1) {
								try {
									OSSFile ossFile = AppUtil.ossService
											.getOssFile(MainService.getOSSBucket(), currentPath
													+ "/" + reslutPicnmae);
									ossFile.setUploadFilePath(UserInfoBean.PIC_BABY_HEAD_PATH
											+ reslutPicnmae, "file");
									ossFile.enableUploadCheckMd5sum();
									ossFile.upload();
									outcome = 0;
								} catch (Exception e2) {
									e2.printStackTrace();
									outcome = -2;
								}
							}
						} else {
							outcome = -2;
						}

					} finally {
						// Runs whether or not the upload worked, so the new record is added
						// locally even for outcome -2. Counters and level fields come from the
						// server response.
						LoginRspBean.BabyDetails m_BabyDetails = new LoginRspBean.BabyDetails();
						m_BabyDetails.code = 0;
						m_BabyDetails.yhid = Constants.m_user_infor.m_userifor.getyhid();
						m_BabyDetails.bbid = rsp.bbid;
						m_BabyDetails.mc = mc;
						m_BabyDetails.xb = xb;

						m_BabyDetails.csrq = subcsrq.toString();

						m_BabyDetails.txtpm = reslutPicnmae;
						m_BabyDetails.jb = rsp.jb;
						m_BabyDetails.sx = rsp.sx;
						m_BabyDetails.jy = rsp.jy;
						m_BabyDetails.tpdz = reslutPicnmae;
						m_BabyDetails.bbpgbsl = rsp.bbpgbsl;
						m_BabyDetails.bbtjsl = rsp.bbtjsl;
						m_BabyDetails.bbymsl = rsp.bbymsl;
						Constants.m_user_infor.m_userifor.bbList.add(m_BabyDetails);
						// Persists the whole user info after the list change.
						saveUserInfoBean(Constants.m_user_infor);

					}
					break;
				case '0':
					// Only "01" calls tokenisInvalid; any other code starting with '0' just yields
					// -7.
					if (rsp.getcode().equals("01")) {
						tokenisInvalid();
					}
					outcome = -7;
					break;
				default:
					outcome = -3;
					break;
				}
			} else {
				ChangeBabyRspBean rsp;
				try {
					ChangeBabyReBean m_ChangeBabyReBean = new ChangeBabyReBean();
					m_ChangeBabyReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
					// The server identifies the record by the bbid stored at the edited position.
					m_ChangeBabyReBean.bbid = Constants.m_user_infor.m_userifor.bbList.get(
							position).bbid;
					m_ChangeBabyReBean.mc = mc;
					m_ChangeBabyReBean.xb = xb;
					m_ChangeBabyReBean.csrq = subcsrq.toString();
					m_ChangeBabyReBean.txtpm = reslutPicnmae;
					m_ChangeBabyReBean.tpdz = reslutPicnmae;
					m_ChangeBabyReBean.token = Constants.m_user_infor.m_userifor.gettoken();
					String result = m_Connection.postDataSerial(
							new RequestBean(m_ChangeBabyReBean.toJsonString(), getClass()
									.getName(), Constants.MARK_CHANGE_BABY), "bb/xgbb");

					if (null == result) {
						// 网络连接失败,
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showToast(AddBabyActivity.this, R.string.no_network);
							}
						});
						outcome = -8;
						return outcome;
					}
					// 处理正常数据
					rsp = BaseRspBean.fromJson(result,
							ChangeBabyRspBean.class);
					returncode = rsp.getcode().charAt(0);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.showToast(AddBabyActivity.this, R.string.no_network);
						}
					});
					outcome = -4;
					return outcome;
				}
				switch (returncode) {
				case '1':
					String currentPath = Constants.m_user_infor.m_userifor.getyhid() + "/"
							+ Constants.m_user_infor.m_userifor.bbList.get(position).bbid;
					boolean needdeletecopy = false;
					try {
						// Uploads only when there is a picture and its name differs from the
						// stored txtpm. An unchanged photo skips the upload and gives outcome 1;
						// every crop produces a new UUID name, so a new photo always differs.
						if (!reslutPicnmae.isEmpty()
								&& !Constants.m_user_infor.m_userifor.bbList.get(position).txtpm
										.equals(reslutPicnmae)) {
							needdeletecopy = true;
							OSSFile ossFile = AppUtil.ossService.getOssFile(
									MainService.getOSSBucket(), currentPath + "/" + reslutPicnmae);
							ossFile.setUploadFilePath(
									UserInfoBean.PIC_BABY_HEAD_PATH + reslutPicnmae, "file");
							ossFile.enableUploadCheckMd5sum();
							ossFile.upload();
						}
						outcome = 1;
					} catch (Exception e) {
						if (!needdeletecopy) {
							outcome = -5;
						} else {
							try {
								OSSFile ossFile = AppUtil.ossService
										.getOssFile(MainService.getOSSBucket(), currentPath
												+ "/" + reslutPicnmae);
								ossFile.setUploadFilePath(UserInfoBean.PIC_BABY_HEAD_PATH
										+ reslutPicnmae, "file");
								ossFile.enableUploadCheckMd5sum();
								ossFile.upload();
								outcome = 1;
							} catch (Exception e1) {
								try {
									OSSFile ossFile = AppUtil.ossService
											.getOssFile(MainService.getOSSBucket(), currentPath
													+ "/" + reslutPicnmae);
									ossFile.setUploadFilePath(
											UserInfoBean.PIC_BABY_HEAD_PATH + reslutPicnmae,
											"file");
									ossFile.enableUploadCheckMd5sum();
									ossFile.upload();
									outcome = 1;
								} catch (Exception e2) {
									e2.printStackTrace();
									outcome = -5;
								}
							}
						}
					} finally {
						// Overwrites the stored record in place, including txtpm, whether or not
						// the upload succeeded.
						Constants.m_user_infor.m_userifor.bbList.get(position).mc = mc;
						Constants.m_user_infor.m_userifor.bbList.get(position).xb = xb;
						Constants.m_user_infor.m_userifor.bbList.get(position).csrq = subcsrq
								.toString();
						Constants.m_user_infor.m_userifor.bbList.get(position).txtpm = reslutPicnmae;
						Constants.m_user_infor.m_userifor.bbList.get(position).tpdz = reslutPicnmae;
						Constants.m_user_infor.m_userifor.bbList.get(position).tpdz = reslutPicnmae;
						Constants.m_user_infor.m_userifor.bbList.get(position).bbpgbsl = rsp.bbpgbsl;
						Constants.m_user_infor.m_userifor.bbList.get(position).bbtjsl = rsp.bbtjsl;
						Constants.m_user_infor.m_userifor.bbList.get(position).bbymsl = rsp.bbymsl;
						saveUserInfoBean(Constants.m_user_infor);
					}

					break;
				case '0':
					if (rsp.getcode().equals("01")) {
						tokenisInvalid();
					}
					outcome = -7;
					break;
				default:
					outcome = -6;
					break;

				}
			}
			return outcome;
		}

		/**
		 * Shows the loading dialog on the UI thread before the request starts.
		 */
		protected void onPreExecute() {
			dialog.show();
		};

		/**
		 * 0 and -2 finish with result 1; 1 finishes with result 2 and the position extra. -5 sets
		 * result 2 but leaves the screen open. -7 and -8 match no branch, and -8 already showed
		 * its toast in doInBackground.
		 */
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result == 0) {
				ToastUtil.showToast(AddBabyActivity.this, "上传宝贝成功");
				setResult(1);
				finish();
			} else if (result == -2) {
				ToastUtil.showToast(AddBabyActivity.this, "上传宝贝图像失败");
				setResult(1);
				finish();
			} else if (result == -1 || result == -3) {
				ToastUtil.showToast(AddBabyActivity.this, "添加宝宝失败，请检查当前网络状况");
			} else if (result == -5) {
				ToastUtil.showToast(AddBabyActivity.this, "修改宝贝图像失败");
				Intent intent = new Intent();
				intent.putExtra("SEND_WHTICH_BABY_BACK", position);
				setResult(2, intent);
			} else if (result == -4 || result == -6) {
				ToastUtil.showToast(AddBabyActivity.this, "修改宝贝信息失败，请检查当前网络状况");
			} else if (result == 1) {
				ToastUtil.showToast(AddBabyActivity.this, "修改宝贝成功");
				Intent intent = new Intent();
				intent.putExtra("SEND_WHTICH_BABY_BACK", position);
				setResult(2, intent);
				finish();
			}
		};
	}

	@Override
	public void netResultSuccess(String result, int reason) {
		super.netResultSuccess(result, reason);
	}

	@Override
	public void netResultFailedNotShow(String result, int reason) {
		super.netResultFailedNotShow(result, reason);
	}

	@Override
	public void netResultFailedShow(String result, int reason) {
		super.netResultFailedShow(result, reason);
	}

	/**
	 * Decodes the crop output through ImageScale and saves it as a new JPEG, then reloads the file
	 * named by reslutPicnmae into the round image on the UI thread. If saving fails the name is
	 * unchanged, so the previous picture is shown again.
	 */
	private class ImageZoomAsyncTask extends AsyncTask<Void, Integer, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			// uri_result is null only if no crop was ever set up, in which case nothing is saved.
			if (uri_result != null) {
				Bitmap cc = ImageScale.decodeSampledBitmapFromResource(uri_result.getPath());
				addPic2View(cc);
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				String path = UserInfoBean.PIC_BABY_HEAD_PATH +
						reslutPicnmae;
				FileInputStream fis = new FileInputStream(path);
				Bitmap bitmapold = BitmapFactory.decodeStream(fis);
				m_babyRoundImageView.setImageBitmap(bitmapold);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void addPic2View(Bitmap bitmap) {
			// A random UUID name gives every crop a fresh file.
			String picuuid = UUID.randomUUID().toString();
			if (saveBitmap2file(bitmap, picuuid + ".jpg")) {
			}
		}

		boolean saveBitmap2file(Bitmap bmp, String filename) {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			// JPEG at quality 95.
			int quality = 95;
			OutputStream stream = null;
			boolean result = false;
			try {
				File dirFile = new File(UserInfoBean.PIC_BABY_HEAD_PATH);
				// mkdir creates only the last directory level, so the parent of PIC_BABY_HEAD_PATH
				// must already exist.
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				// The name is recorded only after compress succeeds.
				stream = new FileOutputStream(UserInfoBean.PIC_BABY_HEAD_PATH + filename);
				result = bmp.compress(format, quality, stream);
				if (result) {
					reslutPicnmae = filename;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed even when compress fails or throws.
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exit(); every key returns false, so the event is reported as
		// not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	/**
	 * Leaves without asking only when name, birthday and picture are all empty; otherwise a
	 * confirm dialog asks first. In edit mode the fields are filled from the record, so the dialog
	 * normally appears.
	 */
	private void exit() {
		if (TextUtils.isEmpty(edit_baby_name.getText().toString())
				&& TextUtils.isEmpty(edit_baby_birthday.getText().toString())
				&& TextUtils.isEmpty(reslutPicnmae)) {
			onBackPressed();
		} else {
			new AlertDialog.Builder(AddBabyActivity.this).setTitle("提示").setMessage("确定要退出?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					}).show();
		}
	}

}
