/*
 * Drives the account page: a header that swaps between login/register buttons and the signed-in
 * user's name, bean count and round avatar, plus a column of entries that open other screens. Most
 * entries first send signed-out users to the login screen. Tapping the avatar starts a chain:
 * gallery pick or camera capture, then a square crop into a fixed external file.
 * ImageZoomAsyncTask saves the crop under a fresh name, and ImageZoomUploadAsyncTask posts that
 * name to the server and uploads the file to OSS. The fields uri, uri_result, reslutPicnmae and
 * reslutPicnmaeException carry state between these steps. SharedPreferences steps decide which
 * first-run guide dialog onResume shows.
 */
package com.melvitia.wbaobei.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melvitia.wbaobei.AddBabyActivity;
import com.melvitia.wbaobei.BabyManagementActivity;
import com.melvitia.wbaobei.ExchangeCodeActivity;
import com.melvitia.wbaobei.GiftExchangeActivity;
import com.melvitia.wbaobei.GloryWallActivity;
import com.melvitia.wbaobei.LogInUserActivity;
import com.melvitia.wbaobei.MyCollectionActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.RegisteredUserActivity;
import com.melvitia.wbaobei.System_setting_Activity;
import com.melvitia.wbaobei.UserGuideActivity;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.RoundImageView;
import com.melvitia.wbaobei.listener.OnImageDownload;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.ImageDownloaderNews;
import com.melvitia.wbaobei.util.ImageScale;
import com.melvitia.wbaobei.util.MD5String;
import com.melvitia.wbaobei.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment3 extends NetCommonFragment {
	
	/**
	 * These codes are passed to startActivityForResult, and onActivityResult routes on them: 1
	 * after camera capture, 2 after gallery pick, 3 after crop.
	 */
	public final static int NONE = 0;
	public final static  int PHOTOHRAPH = 1;// 拍照
	public final static int PHOTOZOOM = 2; // 缩放
	public final static int PHOTORESOULT = 3;// 结果
	public final static String IMAGE_UNSPECIFIED = "image/*";

	
	/**
	 * Both names are appended to the external storage root, so each capture or crop overwrites the
	 * file left by the previous one.
	 */
	private final static String TEMP_PHOTO_FILE_BABY_HEAD_CAPTURE = "/tempPhotoBaby_head_capture.jpg";
	private final static String TEMP_PHOTO_FILE_BABY_HEAD_RELSULT = "/tempPhotoBaby_head_result.jpg";
	/**
	 * These request codes, and REQUEST_ADDBABY (5), must stay distinct from 1 to 3, or their
	 * results would enter the photo chain in onActivityResult.
	 */
	private final int RETURN_GIFT_EXCHANGE = 22;
	private final int RETURN_USER_GUIDE = 23;

	private RelativeLayout glory_wall, my_collection, baby_management,
			system_setting, gift_exchange, user_guide,exchange_code;
	private ImageView glory_wall_image, my_collection_image,
			baby_management_image, system_setting_image, gift_exchange_image,
			user_guide_image,exchange_code_image;
	private TextView glory_wall_text, my_collection_text, baby_management_text,
			system_setting_text, gift_exchange_text, user_guide_text,exchange_code_text;
	private RoundImageView user_image;
	/**
	 * Indices 0 to 6 are read in onCreateView, so the resource array needs at least seven entries
	 * in the order the rows expect.
	 */
	private String[] system_setting_item_arry;
	private RelativeLayout system_login_relative, system_login_relative_ok;
	private TextView tV_user_bh, tV_user_wds;
	private LoginRspBean m_userifor;
	private Button btn_registered, btn_login;
	/**
	 * Set just before the camera is launched and read back in onActivityResult, because the
	 * capture is written to this file rather than returned in the result Intent.
	 */
	Uri uri = null;
	/**
	 * Set by startPhotoZoom to the crop output file; ImageZoomAsyncTask decodes from its path.
	 */
	Uri uri_result = null;
	/**
	 * Launched through getActivity().startActivityForResult, so the result is delivered to the
	 * host activity's onActivityResult first, not straight to this fragment's.
	 */
	private int REQUEST_ADDBABY = 5;
	/**
	 * Stored by setUserVisibleHint; onResume shows the guide dialogs only while this page is the
	 * visible one.
	 */
	private boolean isVisibleToUser = false;
	/**
	 * Assigned in guidingStep; both guide dialogs write their next step through it, which works
	 * because only guidingStep opens them.
	 */
	private SharedPreferences shared;
	private  TextView glory_wall_text_hint;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_room3, container, false);
		btn_registered = (Button) view.findViewById(R.id.registered);// 注册
		btn_login = (Button) view.findViewById(R.id.login);// 登录
		btn_registered.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		system_setting_item_arry = getResources().getStringArray(
				R.array.system_setting_item);// 获取系统各个模块数组

		my_collection = (RelativeLayout) view.findViewById(R.id.my_collection);// 我的收藏
		baby_management = (RelativeLayout) view
				.findViewById(R.id.baby_management);// 宝贝管理
		system_setting = (RelativeLayout) view
				.findViewById(R.id.system_setting);// 系统设置
		gift_exchange = (RelativeLayout) view
				.findViewById(R.id.gift_exchange);// 礼品兑换
		glory_wall = (RelativeLayout) view
				.findViewById(R.id.glory_wall);// 荣耀榜
		user_guide = (RelativeLayout) view.findViewById(R.id.user_guide);// 使用指南
		user_image = (RoundImageView) view.findViewById(R.id.user_image);// 头像
		exchange_code=(RelativeLayout)view.findViewById(R.id.exchange_code);
		my_collection.setOnClickListener(this);
		baby_management.setOnClickListener(this);
		system_setting.setOnClickListener(this);
		gift_exchange.setOnClickListener(this);
		user_guide.setOnClickListener(this);
		glory_wall.setOnClickListener(this);
		user_image.setOnClickListener(this);
		exchange_code.setOnClickListener(this);
		// Makes the avatar a square a quarter of the screen width, e.g. 1080 px wide gives
		// 270×270. The params type assumes the avatar's parent is a LinearLayout.
		user_image.setLayoutParams(new LinearLayout.LayoutParams(Constants.m_user_infor.dm.widthPixels/4,Constants.m_user_infor.dm.widthPixels/4));

		system_login_relative = (RelativeLayout) view
				.findViewById(R.id.system_login_relative);
		system_login_relative_ok = (RelativeLayout) view
				.findViewById(R.id.system_login_relative_ok);
		// 按登陆状态切换显示
		if (Constants.m_user_infor.islogin) {
			system_login_relative.setVisibility(View.GONE);
			system_login_relative_ok.setVisibility(View.VISIBLE);
			// 未登陆
		} else {
			system_login_relative.setVisibility(View.VISIBLE);
			system_login_relative_ok.setVisibility(View.GONE);
		}
		tV_user_bh = (TextView) view.findViewById(R.id.system_login_ok_user_bh);
		tV_user_wds = (TextView) view
				.findViewById(R.id.system_login_ok_user_wds);
		// Every entry row reuses one layout with the same child ids, so the lookup is scoped to
		// the row, not to the whole page.
		my_collection_text = (TextView) my_collection
				.findViewById(R.id.textViewForTitle);
		baby_management_text = (TextView) baby_management
				.findViewById(R.id.textViewForTitle);
		system_setting_text = (TextView) system_setting
				.findViewById(R.id.textViewForTitle);
		gift_exchange_text = (TextView) gift_exchange
				.findViewById(R.id.textViewForTitle);
		user_guide_text = (TextView) user_guide
				.findViewById(R.id.textViewForTitle);
		glory_wall_text = (TextView) glory_wall
				.findViewById(R.id.textViewForTitle);
		exchange_code_text=(TextView)exchange_code.findViewById(R.id.textViewForTitle);

		my_collection_image = (ImageView) my_collection
				.findViewById(R.id.imageViewForIcon);
		baby_management_image = (ImageView) baby_management
				.findViewById(R.id.imageViewForIcon);
		system_setting_image = (ImageView) system_setting
				.findViewById(R.id.imageViewForIcon);
		gift_exchange_image = (ImageView) gift_exchange
				.findViewById(R.id.imageViewForIcon);
		user_guide_image = (ImageView) user_guide
				.findViewById(R.id.imageViewForIcon);
		glory_wall_image = (ImageView) glory_wall
				.findViewById(R.id.imageViewForIcon);
		exchange_code_image=(ImageView) exchange_code.findViewById(R.id.imageViewForIcon);
		// Only the glory wall row's hint badge is kept; onResume shows or hides it.
		glory_wall_text_hint=(TextView) glory_wall.findViewById(R.id.textViewForHintCount);
		// Index order (0 glory wall, 1 collection, 2 baby management, 3 gift exchange, 4 settings,
		// 5 guide, 6 exchange code) must match the string array resource.
		glory_wall_text.setText(system_setting_item_arry[0]);
		my_collection_text.setText(system_setting_item_arry[1]);
		baby_management_text.setText(system_setting_item_arry[2]);
		gift_exchange_text.setText(system_setting_item_arry[3]);
		system_setting_text.setText(system_setting_item_arry[4]);
		user_guide_text.setText(system_setting_item_arry[5]);
		exchange_code_text.setText(system_setting_item_arry[6]);

		glory_wall_image.setImageResource(R.drawable.setting_page_item_01);
		my_collection_image.setImageResource(R.drawable.setting_page_item_02);
		baby_management_image.setImageResource(R.drawable.setting_page_item_03);
		gift_exchange_image.setImageResource(R.drawable.setting_page_item_04);
		system_setting_image.setImageResource(R.drawable.setting_page_item_05);
		user_guide_image.setImageResource(R.drawable.setting_page_item_06);
		exchange_code_image.setImageResource(R.drawable.setting_page_item_07);
		return view;
	}

	/**
	 * The null checks let this run from setUserVisibleHint, which can arrive before onCreateView
	 * has created the header views.
	 */
	public void changeLoginstate() {
		if (Constants.m_user_infor.islogin) {
			if (system_login_relative != null)
				system_login_relative.setVisibility(View.GONE);
			if (system_login_relative_ok != null)
				system_login_relative_ok.setVisibility(View.VISIBLE);
			// 未登陆
		} else {
			if (system_login_relative != null)
				system_login_relative.setVisibility(View.VISIBLE);
			if (system_login_relative_ok != null)
				system_login_relative_ok.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Guide checks run first, even for signed-out users, since step 1 leads to registration.
		if (isVisibleToUser) {
			guidingStep();
		}
		if (Constants.m_user_infor.islogin) {
			m_userifor = Constants.m_user_infor.m_userifor;
			// Shows the display name mc when it has text; an empty or null mc falls back to the
			// account number bh.
			if (m_userifor.mc != null && !TextUtils.isEmpty(m_userifor.mc)) {
				tV_user_bh.setText("" + m_userifor.mc);
			} else {
				tV_user_bh.setText("" + m_userifor.bh);
			}

			tV_user_wds.setText("卫豆:" + " " + m_userifor.wds);
			// A cjklq value of exactly 1 shows the badge; any other value hides it.
			if(Constants.m_user_infor.islogin&&Constants.m_user_infor.m_userifor.cjklq==1){
				glory_wall_text_hint.setVisibility(View.VISIBLE);
			}else{
				glory_wall_text_hint.setVisibility(View.GONE);
			}
				
			// Both names start as the stored avatar name: the first tracks the current file, the
			// second keeps this one to fall back on if a new avatar cannot be saved or uploaded.
			reslutPicnmae =m_userifor.txtpm;
			reslutPicnmaeException =m_userifor.txtpm;
			try {
				 
				// With a null txtpm, the concatenation ends in "null", the open fails, and the
				// catch below downloads the image instead.
				String s =Constants.m_user_infor.PIC_BABY_HEAD_PATH+reslutPicnmae;
				FileInputStream fis = new FileInputStream(s);
				Bitmap bitmapold= BitmapFactory.decodeStream(fis);
				// A file that exists but does not decode also leads to a download.
				if(bitmapold!=null){
					user_image.setImageBitmap(bitmapold);
				}else{
					netObtainImage( m_userifor);
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				netObtainImage( m_userifor);
			}
		}
	}

	/**
	 * Does nothing unless the remote address tpdz has text. The MD5 of that address is passed as
	 * the downloader's cache key, and the downloader is created once and reused. On success the
	 * bitmap is shown and cached locally.
	 */
	private void netObtainImage(final LoginRspBean m_userifor) {
		if(m_userifor.tpdz!=null&&!m_userifor.tpdz.isEmpty()){
			String MD5string = MD5String.getMD5(m_userifor.tpdz); 
			if (mDownloader == null) {
				mDownloader = new ImageDownloaderNews();
			}
			if(mDownloader!=null)
			mDownloader.imageDownload( m_userifor.tpdz, user_image,
					MD5string, getActivity(), new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap imgbt, String c_url,
								ImageView mimageView) {
							if (imgbt != null) {
								user_image.setImageBitmap(imgbt);
								String regex="/"+m_userifor.getyhid()+"/(.*)@";	
								Pattern pattern = Pattern.compile(regex);
								Matcher matcher = pattern.matcher(m_userifor.tpdz);	
								while(matcher.find()){
									matcher.group(1);
								}
										// The file is saved under the fallback name, and
										// saveBitmap2file sets reslutPicnmae to that same name, so
										// the next line writes it back into txtpm.
										saveBitmap2file(
												imgbt, reslutPicnmaeException);
										Constants.m_user_infor.m_userifor.txtpm=reslutPicnmae;									
							}
						}
					});	
			}
		}
	ImageDownloaderNews mDownloader;
	/**
	 * Name of the current avatar file under PIC_BABY_HEAD_PATH; saveBitmap2file sets it, and the
	 * upload task sends it to the server and OSS.
	 */
	String reslutPicnmae;
	/**
	 * Name of the avatar loaded in onResume; restored when saving a new crop fails and shown again
	 * when an upload fails.
	 */
	String reslutPicnmaeException;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stored for onResume. The header is refreshed only on becoming visible, so login changes
		// made on other screens show when the user pages here.
		this.isVisibleToUser = isVisibleToUser;
		if (isVisibleToUser) {
			changeLoginstate();
		}
	}

	/**
	 * Returns at once when the guide-finished flag is true. Otherwise step 1 shows the
	 * registration guide. Step 2 shows the add-baby guide only when the static marker equals 2 and
	 * the baby list exists but is empty; a null list shows nothing. Steps 0, 3 and above show
	 * nothing. Each dialog's button moves the step forward, so each guide is offered until it is
	 * tapped.
	 */
	public void guidingStep() {
		// The preferences file and its flag key share the same string.
		shared = getSharedPreferences("IS_FUNCTION_OF_GUIDING");
		boolean isOpenMainPager = shared.getBoolean("IS_FUNCTION_OF_GUIDING",
				false);
		if(isOpenMainPager!=false){
			return;
		}
		int agerStep = shared.getInt("IS_FUNCTION_OF_GUIDING_STEP", 0);	
		if (agerStep == 1) {
			dialogFunctionOfGuiding_Register();
		} else if (agerStep == 2) {
			if (Constants.IS_FRAGMENT3_BABYMANAGEMENT == 2) {
				if (Constants.m_user_infor.m_userifor.bbList != null
						&& Constants.m_user_infor.m_userifor.bbList.size()==0) {
					dialogFunctionOfGuiding_BabyManagement();
				}
			}
		}
	
	}
	/**
	 * Routes taps by view id. Screens opened with this fragment's startActivityForResult return
	 * here; those opened through getActivity() report to the activity.
	 */
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.registered:
			Intent intentregistered = new Intent(getActivity(),
					RegisteredUserActivity.class);
			startActivityForResult(intentregistered, 0);
			break;
		case R.id.login:
			Intent intentlogin = new Intent(getActivity(),
					LogInUserActivity.class);
			startActivityForResult(intentlogin, 0);
			break;
		case R.id.glory_wall:
			// 荣耀榜
			if (!Constants.m_user_infor.islogin) {
				Intent intenthealth = new Intent(getActivity(),
						LogInUserActivity.class);
				getActivity().startActivity(intenthealth);
				return;
			}		
			Intent intentg = new Intent(getActivity(), GloryWallActivity.class);
			getActivity().startActivity(intentg);

			break;
		case R.id.my_collection:
			if (!Constants.m_user_infor.islogin) {
				Intent intentmy_collection = new Intent(getActivity(),
						LogInUserActivity.class);
				getActivity().startActivity(intentmy_collection);
				return;
			}
			Intent intentmy_collection = new Intent(getActivity(),
					MyCollectionActivity.class);
			startActivityForResult(intentmy_collection, 0);
			break;
		case R.id.baby_management:
			if (!Constants.m_user_infor.islogin) {
				Intent intentManagement = new Intent(getActivity(),
						LogInUserActivity.class);
				getActivity().startActivity(intentManagement);
				return;
			}
			// With no babies yet, the user is sent to add one instead of to the management list; a
			// null list counts as empty.
			if (Constants.m_user_infor.m_userifor.bbList == null
					|| Constants.m_user_infor.m_userifor.bbList.size() <= 0) {
				Intent intentManagement = new Intent(getActivity(),
						AddBabyActivity.class);
				getActivity().startActivityForResult(intentManagement,
						REQUEST_ADDBABY);
				return;
			}
			Intent intentManagement = new Intent(getActivity(),
					BabyManagementActivity.class);
			startActivityForResult(intentManagement, 0);

			break;
		case R.id.gift_exchange:
			if (!Constants.m_user_infor.islogin) {
				Intent intent = new Intent(getActivity(),
						LogInUserActivity.class);
				getActivity().startActivity(intent);
				return;
			}	
			Intent intent = new Intent(getActivity(),
					GiftExchangeActivity.class);
			startActivityForResult(intent, RETURN_GIFT_EXCHANGE);
			break;
			case R.id.exchange_code:
				if (!Constants.m_user_infor.islogin) {
					Intent intent_code = new Intent(getActivity(),
							LogInUserActivity.class);
					getActivity().startActivity(intent_code);
					return;
				}
				// Exchange codes need at least one baby, so the user is sent to add one and told
				// why.
				if (Constants.m_user_infor.m_userifor.bbList == null
						|| Constants.m_user_infor.m_userifor.bbList.size()==0) {
					Intent intentAddBaby = new Intent(getActivity(),
							AddBabyActivity.class);
					getActivity().startActivityForResult(intentAddBaby,
							REQUEST_ADDBABY);
					ToastUtil.showToast(getActivity(), "没有添加过宝贝，请先添加一个宝贝");
					return;
				}
				Intent intent_code = new Intent(getActivity(),
						ExchangeCodeActivity.class);
				 
				startActivity(intent_code);
				break;
		case R.id.system_setting:
			Intent intentsystem_setting = new Intent(getActivity(),
					System_setting_Activity.class);
			startActivityForResult(intentsystem_setting, 0);
			break;
		case R.id.user_guide:
			Intent intentu = new Intent(getActivity(), UserGuideActivity.class);
			startActivityForResult(intentu, RETURN_USER_GUIDE);
			break;
		case R.id.user_image:	
			if (!Constants.m_user_infor.islogin) {
				Intent intenthealth = new Intent(getActivity(),
						LogInUserActivity.class);
				getActivity().startActivity(intenthealth);
				return;
			}
			// Item order in this array decides the mapping below: index 0 opens the gallery and
			// index 1 the camera.
			final String[] setting_back_ground_pic_sel = getResources()
					.getStringArray(R.array.setting_back_ground_pic_sel);// 获取菜单数组
			AlertDialog comfirmDialog = new AlertDialog.Builder(getActivity())
					.setTitle(getResources().getString(R.string.sel))
					.setItems(setting_back_ground_pic_sel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = null;
									switch (which) {
									case 0:
										// The picked image's Uri comes back in the result Intent,
										// and onActivityResult passes it straight to the crop step
										// under PHOTOZOOM.
										intent = new Intent(Intent.ACTION_PICK,
												null);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												IMAGE_UNSPECIFIED);
										startActivityForResult(intent,
												PHOTOZOOM);
										break;
									case 1:
										intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										 
										try {
											// createNewFile returns false without throwing when
											// the file already exists, so an old capture is simply
											// overwritten. If the file cannot be made, the camera
											// is not launched.
											File mImageCaptureFile = new File(
													Environment
															.getExternalStorageDirectory()
															+ TEMP_PHOTO_FILE_BABY_HEAD_CAPTURE);
											mImageCaptureFile.createNewFile();
											uri=Uri.fromFile(mImageCaptureFile);
										} catch (Exception e) {
											e.printStackTrace();
											return;
										}			
										intent.putExtra(
												android.provider.MediaStore.EXTRA_OUTPUT,
												uri);
										startActivityForResult(intent,
												PHOTOHRAPH);
										break;
									}
								}
							}).create();
			comfirmDialog.setCanceledOnTouchOutside(true);
			comfirmDialog.show();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any stage ends the chain and leaves the avatar as it was.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == PHOTOHRAPH) {
				startPhotoZoom(uri);
			}
			// The crop result is read from uri_result, not from data, which may be null.
			if (requestCode == PHOTORESOULT) {
				new ImageZoomAsyncTask().execute();
			}
			if (data != null) {
				// Only the gallery branch needs the result Intent, since it carries the picked
				// Uri; capture and crop read their files through the uri fields.
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}

				if (requestCode == REQUEST_ADDBABY) {

				}

			}
		}

	}

	/**
	 * The parameter shadows the field uri: it is the source image, either the capture file or the
	 * gallery Uri. If the output file cannot be created, uri_result keeps its earlier value and
	 * the crop is still launched.
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			File mImageCaptureFile = new File(
					Environment.getExternalStorageDirectory()
							+ TEMP_PHOTO_FILE_BABY_HEAD_RELSULT);
			mImageCaptureFile.createNewFile();
			uri_result=Uri.fromFile(mImageCaptureFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values make a square frame (486:486 is 1:1), and the output is scaled to
		// 486×486 pixels.
		intent.putExtra("aspectX", 486);// 裁剪框宽高比
		intent.putExtra("aspectY", 486);
		intent.putExtra("outputX", 486);
		intent.putExtra("outputY", 486);
		intent.putExtra("return-data", false);// 不返回图片数据，裁剪结果写入 uri_result
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				uri_result);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 将bitmap转换成文件保存到指定文件夹
	 */
	public boolean saveBitmap2file(Bitmap bmp, String filename) {
		// Writes JPEG at quality 95. Returns the compress result, or false on any exception,
		// including a null bitmap.
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 95;
		boolean compress;
		try {
			File mImageCaptureFile = new File(Constants.m_user_infor.PIC_BABY_HEAD_PATH);
			// mkdir creates only the last folder, so the parent of PIC_BABY_HEAD_PATH must already
			// exist.
			if(!mImageCaptureFile.exists()) {
				mImageCaptureFile.mkdir();
			}
			// Set before the write is tried, so a failed save still leaves the new name here;
			// addPic2View puts the old name back in that case.
			reslutPicnmae=filename;
			OutputStream stream = new FileOutputStream(Constants.m_user_infor.PIC_BABY_HEAD_PATH + filename);
			try {
				compress = bmp.compress(format, quality, stream);
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			compress = false;
		}
		return compress;
	}

	public void addPic2View(Bitmap ss) {
		// A random UUID name per crop means a new avatar never overwrites the previous file, which
		// the failure paths still read.
		UUID uuid = UUID.randomUUID();
		String picuuid = uuid.toString();
		boolean issucess = saveBitmap2file(ss, picuuid + ".jpg");
		// On failure the current name goes back to the avatar loaded in onResume.
		if (!issucess) {
			reslutPicnmae = reslutPicnmaeException;
		}
	}

	/**
	 * 头像
	 * 
	 */
	class ImageZoomUploadAsyncTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a worker thread and sends the user id, token and new file name to
			// "users/yhtx". The results are -1 (no response or unparsable reply) and 0 (code other
			// than '1'). On '1' it uploads the file to OSS under "<yhid>/<name>" with up to three
			// attempts, returning 1, 2 or 3 for the attempt that worked and -2 if all fail.
			UserDetailsReBean userDetailsReBean = new UserDetailsReBean();
			userDetailsReBean.yhid = Constants.m_user_infor.m_userifor
					.getyhid();
			userDetailsReBean.token = Constants.m_user_infor.m_userifor
					.gettoken();
			userDetailsReBean.txtpm = reslutPicnmae;
			String result = m_Connection.postDataSerial(
					new RequestBean(userDetailsReBean.toJsonString(),
							getClass().getName(), Constants.MARK_USER_ICON_SAVE),
					"users/yhtx");
			if (result == null) {
				// Toasts must run on the UI thread, while this method runs on a worker thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getActivity(),
								R.string.no_network);
					}
				});
				return -1;
			}
			UserDetailsRspBean ss = new UserDetailsRspBean();
			try {
				ss = BaseRspBean.fromJson(result, UserDetailsRspBean.class);
			} catch (Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getActivity(),
								R.string.no_network);
					}
				});
				e.printStackTrace();
				return -1;
			}
			// Only the first character of the reply code is checked, so the code must not be
			// empty.
			char resultcode = ss.getcode().charAt(0);
			switch (resultcode) {
			case '1':
				String currentPath = Constants.m_user_infor.m_userifor.getyhid()
						+ "";
				boolean appendpic = false;
				try {
					// An empty name returns 1 with no upload. A failure before appendpic is set,
					// such as a null name or an interrupted sleep, skips the retries and ends at
					// return 0.
					if (!reslutPicnmae.isEmpty()) {
						Thread.sleep(1000);
						appendpic = true;
						OSSFile ossFile = AppUtil.ossService.getOssFile(
								MainService.getOSSBucket(), currentPath + "/"
										+ reslutPicnmae);
							ossFile.setUploadFilePath(
									Constants.m_user_infor.PIC_BABY_HEAD_PATH + reslutPicnmae,
									"file");
						ossFile.enableUploadCheckMd5sum();
						ossFile.upload();
					}
					return 1;
				} catch (Exception e) {
					// 上传图片时网络传输异常，重试上传
					if (appendpic) {
						try {
							OSSFile ossFile = AppUtil.ossService.getOssFile(
									MainService.getOSSBucket(), currentPath
											+ "/" + reslutPicnmae);
							ossFile.setUploadFilePath(
									Constants.m_user_infor.PIC_BABY_HEAD_PATH + reslutPicnmae,
									"file");
							ossFile.enableUploadCheckMd5sum();
							ossFile.upload();
							return 2;
						} catch (Exception e1) {
							try {
								OSSFile ossFile = AppUtil.ossService.getOssFile(
										MainService.getOSSBucket(), currentPath
												+ "/" + reslutPicnmae);
								ossFile.setUploadFilePath(
										Constants.m_user_infor.PIC_BABY_HEAD_PATH
												+ reslutPicnmae, "file");
								ossFile.enableUploadCheckMd5sum();
								ossFile.upload();
								return 3;
							} catch (Exception e3) {
								e3.printStackTrace();
								return -2;
							}
						}
					}
				}
				return 0;
			default:
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		 
			 
			// Results 1 to 3 store the new name in the saved user info. Every other result shows a
			// failure toast and puts the previous avatar file back on screen, downloading it from
			// tpdz if it cannot be read.
			switch (result) {
			case 1:
			case 2:
			case 3:	
				if(reslutPicnmae != null && !TextUtils.isEmpty(reslutPicnmae)){
					Constants.m_user_infor.m_userifor.txtpm = reslutPicnmae;
					saveUserInfoBean(Constants.m_user_infor);
				}
				break;
			default:
				ToastUtil.showToast(getActivity(), "图片上传失败");
				try {
					String s =Constants.m_user_infor.PIC_BABY_HEAD_PATH+reslutPicnmaeException;
					FileInputStream fis = new FileInputStream(s);
					Bitmap bitmapold= BitmapFactory.decodeStream(fis);
					user_image.setImageBitmap(bitmapold);
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
					netObtainImage( m_userifor);
				}
				break;
			}
		}
	}

	/**
	 * Decodes the cropped file in the background and saves it under a fresh name. On the UI thread
	 * it shows the saved file, then starts the upload.
	 */
	public class ImageZoomAsyncTask extends AsyncTask<Void, Integer, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			 
			if (uri_result != null) {
				// If decoding returns null, compress throws inside saveBitmap2file, the save
				// returns false, and the name reverts to the previous avatar.
				Bitmap cc = ImageScale.decodeSampledBitmapFromResource(uri_result.getPath());
				addPic2View(cc);
				SystemClock.sleep(500);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
				try {
					String s =Constants.m_user_infor.PIC_BABY_HEAD_PATH+reslutPicnmae;
					FileInputStream fis = new FileInputStream(s);
					Bitmap bitmapold= BitmapFactory.decodeStream(fis);
					user_image.setImageBitmap(bitmapold);
				 
					fis.close();
					// Started only after the saved file reads back, so any error in that read also
					// skips the upload.
					new ImageZoomUploadAsyncTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Shows the registration guide with an animated arrow. Its button opens registration, records
	 * step 2 so the add-baby guide comes next, then closes the dialog and stops the arrow.
	 */
	private void dialogFunctionOfGuiding_Register() {
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.function_guide_main_fragment3, null);
		Button guide_personal_center = (Button) mView
				.findViewById(R.id.guide_fragment3_personal_center_button);// 个人信息设置
		ImageView guide_fragment1_arrows = (ImageView) mView
				.findViewById(R.id.function_guide_fragment3_arrows);
		final CostomMyDialog myDialog = new CostomMyDialog(getActivity());
		final TranslateAnimation animation = myDialog
				.startAnimation(guide_fragment1_arrows);
		final Dialog dialog = myDialog.dialogFunctionOfGuiding(mView);
		guide_personal_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RegisteredUserActivity.class);
				getActivity().startActivity(intent);
				shared.edit().putInt("IS_FUNCTION_OF_GUIDING_STEP", 2)
						.commit();
				dialog.dismiss();
				animation.cancel();
			}
		});
	}

	/***
	 * 宝贝添加时，作的指引
	 */
	private void dialogFunctionOfGuiding_BabyManagement() {
		// Built like the registration guide; tapping it opens AddBabyActivity and records step 3,
		// which guidingStep treats as needing no dialog.
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.function_guide_main_babymanagement, null);
		RelativeLayout guide_personal_center = (RelativeLayout) mView
				.findViewById(R.id.guide_fragment3_personal_center);
		ImageView guide_fragment1_arrows = (ImageView) mView
				.findViewById(R.id.function_guide_fragment3_arrows);
		final CostomMyDialog myDialog = new CostomMyDialog(getActivity());
		final TranslateAnimation animation = myDialog
				.startAnimation(guide_fragment1_arrows);// 动画
		final Dialog dialog = myDialog.dialogFunctionOfGuiding(mView);
		guide_personal_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddBabyActivity.class);
				getActivity().startActivity(intent);
				shared.edit().putInt("IS_FUNCTION_OF_GUIDING_STEP", 3)
						.commit();
				dialog.dismiss();
				animation.cancel();
			}
		});
	}

		
	}
