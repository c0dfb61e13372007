/*
 * Lets the user pick a baby's height, weight or head circumference on a ruler widget, posts it
 * with a measurement date to the server, and returns the outcome to the calling screen. onCreate
 * uses the "index" extra (0 height, 1 weight, 2 head circumference) to choose the layout, ruler,
 * title and later the request. onValueChange keeps the value field and its label in step with the
 * ruler, and onClick's save branch posts the matching request bean. netResultSuccess then updates
 * the shared user state in Constants.m_user_infor and either finishes at once or, on a level-up,
 * shows an animated dialog whose share flow posts a second request that comes back through
 * netResultSuccess with the share code.
 */
package com.melvitia.wbaobei;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.AddBabyHeadCircumReBean;
import com.melvitia.comm.bean.AddBabyHeightReBean;
import com.melvitia.comm.bean.AddBabyWeightReBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.ResultBaseRspBean;
import com.melvitia.comm.bean.UpShareReBean;
import com.melvitia.comm.bean.UserShareRspBean;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.DateTimePickDialogUtil;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.custom.RulerView;
import com.melvitia.wbaobei.custom.RulerView1;
import com.melvitia.wbaobei.custom.RulerView2;
import com.melvitia.wbaobei.custom.RulerView3;
import com.melvitia.wbaobei.custom.flakeview.FlakeView;
import com.melvitia.wbaobei.onekeyshare.OnekeyShare;

import java.util.Calendar;
import java.util.HashMap;

public class DataRecordActivity extends NetCommonActivity implements View.OnClickListener,
		RulerView.OnValueChangeListener {
	RulerView1 m_RulerView1;
	RulerView2 m_RulerView2;
	RulerView3 m_RulerView3;
	TextView RulerView_text;
	/**
	 * Current measurement in display units; it is sent to the server as a string and returned to
	 * the caller in the result intent.
	 */
	float value;

	TextView day_text;
	private Dialog upDialog;
	FlakeView flakeView;
	private TextView up_text;
	/**
	 * Read from the intent with default 0; it chooses the layout, ruler, title, request bean,
	 * endpoint and label format.
	 */
	int index;
	LoadingDialog dialog;
	/**
	 * Date string from the intent; save overwrites it with the chosen or current date, and
	 * sendIntentResult returns it.
	 */
	String datatime = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("SEND_DATARECORDACTIVITY_INDEX", 0);
		datatime = getIntent().getStringExtra(
				"SEND_DATARECORDACTIVITY_INIT_DATA_TIME");
		if (index == 0) {
			setContentView(R.layout.activity_data_record);
			value = getIntent().getFloatExtra(
					"SEND_DATARECORDACTIVITY_INIT_DATA", 90.0f);
			RulerView_text = (TextView) findViewById(R.id.RulerView_text);
			m_RulerView1 = (RulerView1) findViewById(R.id.RulerView);
			m_RulerView1.setValueChangeListener(this);
			// The rulers take integer tenths, so 90.0f becomes 900; a value like 90.25f is
			// truncated to 902.
			m_RulerView1.setValue((int) (value * 10));
			// Label is the number followed by three spaces and the unit, with two styles: for
			// "90.0" the first span covers chars 0 to 4 and the second covers 4 to 9.
			String badyName = "" + value;
			String badyBirth = "   厘米";
			SpannableString styledText = new SpannableString(badyName
					+ badyBirth);
			styledText.setSpan(new TextAppearanceSpan(this,
					R.style.ruler_same_textview_different_color1), 0,
					badyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText
					.setSpan(
							new TextAppearanceSpan(this,
									R.style.ruler_same_textview_different_color2),
							badyName.length(),
							(badyName + badyBirth).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			RulerView_text.setText(styledText, TextView.BufferType.SPANNABLE);

		} else if (index == 1) {
			setContentView(R.layout.activity_data_record2);
			value = getIntent().getFloatExtra(
					"SEND_DATARECORDACTIVITY_INIT_DATA", 15.0f);
			RulerView_text = (TextView) findViewById(R.id.RulerView_text);
			m_RulerView2 = (RulerView2) findViewById(R.id.RulerView2);
			m_RulerView2.setValueChangeListener(this);
			m_RulerView2.setmValue((int) (value * 10));
			// Weight and head circumference labels show the bare number, with no unit span.
			RulerView_text.setText("" + value);
		} else if (index == 2) {
			setContentView(R.layout.activity_data_record3);
			value = getIntent().getFloatExtra(
					"SEND_DATARECORDACTIVITY_INIT_DATA", 43.0f);
			RulerView_text = (TextView) findViewById(R.id.RulerView_text);
			m_RulerView3 = (RulerView3) findViewById(R.id.RulerView3);
			m_RulerView3.setValueChangeListener(this);
			m_RulerView3.setmValue((int) (value * 10));
			RulerView_text.setText("" + value);
		}

		// All three layouts must provide this header and the datatimeset row, since these lookups
		// run for every index.
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop
				.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop
				.findViewById(R.id.imgBtnBack);
		Button buttonRight = (Button) relativeLayoutTop
				.findViewById(R.id.buttonRight);
		txtViewcenter.setVisibility(View.VISIBLE);
		if (index == 0) {
			txtViewcenter.setText("记录身高");
		} else if (index == 1) {
			txtViewcenter.setText("记录体重");
		} else if (index == 2) {
			txtViewcenter.setText("记录头围");
		}
		imgBtnBack.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		buttonRight.setText(R.string.save);

		// Created once here, shown on save and dismissed in each result callback.
		dialog = new LoadingDialog(this);

		RelativeLayout datatimeset = (RelativeLayout) findViewById(R.id.datatimeset);
		day_text = (TextView) datatimeset.findViewById(R.id.day_text);
		datatimeset.setOnClickListener(this);
		// Without a date extra, day_text keeps the layout's text, which the date row click
		// compares with "今天".
		if (datatime != null) {
			day_text.setText(datatime);
		}
		// Paired with stopSDK in onDestroy so the share SDK lives as long as this activity.
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread; runnableRain is first posted when a level-up dialog opens.
	 */
	Handler handlerRain = new Handler();
	Runnable runnableRain = new Runnable() {
		public void run() {
			// Each tick adds 15 flakes and queues itself again after 500 ms; the removal comes
			// after that repost, so once the count passes 70 it cancels the tick just queued and
			// the animation stops growing.
			flakeView.addFlakes(15);
			handlerRain.postDelayed(runnableRain, 500); // 每隔0.5s执行
			if (flakeView.getNumFlakes() > 70) {
				handlerRain.removeCallbacks(runnableRain);
			}
		}
	};

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.buttonRight:
			// The loading dialog stays up until one of the netResult callbacks dismisses it.
			dialog.show();
			String text = day_text.getText().toString();
			// indexOf below 1 means no dash after the first char, as with "今天" (-1), so today's
			// date is used; the month is Calendar.MONTH plus one with no zero padding, so the
			// third month is written as 3.
			if (text.indexOf("-") < 1) {
				Calendar cnow = Calendar.getInstance();
				int yearnow = cnow.get(Calendar.YEAR);
				int monthnow = cnow.get(Calendar.MONTH) + 1;
				int daynow = cnow.get(Calendar.DATE);
				datatime = yearnow + "-" + monthnow + "-" + daynow;
			} else {
				datatime = text;
			}
			// Each branch fills user id, baby id, the value as a string (15.5f gives "15.5"), the
			// date and the token, and differs only in the value field, endpoint and mark code; the
			// mark code is what netResultSuccess and sendIntentResult use to route the response.
			if (index == 0) {
				AddBabyHeightReBean m_AddBabyHeightReBean = new AddBabyHeightReBean();
				m_AddBabyHeightReBean.yhid = Constants.m_user_infor.m_userifor
						.getyhid();
				m_AddBabyHeightReBean.bbid = Constants.m_user_infor.bbidForMainPage;
				m_AddBabyHeightReBean.sg = "" + value;
				m_AddBabyHeightReBean.clrq = datatime;
				m_AddBabyHeightReBean.token = Constants.m_user_infor.m_userifor
						.gettoken();
				setMethod("https://app.service.example/app/bbsgtztw/sgbc");
				PostData(new RequestBean(m_AddBabyHeightReBean.toJsonString(),
						getClass().getName(),
						Constants.MARK_ADD_BABY_HEIGHT),
						false);
			} else if (1 == index) {
				AddBabyWeightReBean m_AddBabyWeightReBean = new AddBabyWeightReBean();
				m_AddBabyWeightReBean.yhid = Constants.m_user_infor.m_userifor
						.getyhid();
				m_AddBabyWeightReBean.bbid = Constants.m_user_infor.bbidForMainPage;
				m_AddBabyWeightReBean.tz = "" + value;
				m_AddBabyWeightReBean.clrq = datatime;
				m_AddBabyWeightReBean.token = Constants.m_user_infor.m_userifor
						.gettoken();
				setMethod("https://app.service.example/app/bbsgtztw/tzbc");
				PostData(new RequestBean(m_AddBabyWeightReBean.toJsonString(),
						getClass().getName(),
						Constants.MARK_ADD_BABY_WEIGHT),
						false);
			} else if (2 == index) {
				AddBabyHeadCircumReBean m_AddBabyHeadCircumReBean = new AddBabyHeadCircumReBean();
				m_AddBabyHeadCircumReBean.yhid = Constants.m_user_infor.m_userifor
						.getyhid();
				m_AddBabyHeadCircumReBean.bbid = Constants.m_user_infor.bbidForMainPage;
				m_AddBabyHeadCircumReBean.tw = "" + value;
				m_AddBabyHeadCircumReBean.clrq = datatime;
				m_AddBabyHeadCircumReBean.token = Constants.m_user_infor.m_userifor
						.gettoken();
				setMethod("https://app.service.example/app/bbsgtztw/twbc");
				PostData(new RequestBean(m_AddBabyHeadCircumReBean
						.toJsonString(), getClass().getName(),
						Constants.MARK_ADD_BABY_HEAD_CIRCUM),
						false);
			}

			break;
		case R.id.datatimeset:
			// This local StringBuilder hides the datatime field, which this branch leaves
			// unchanged; the picker gets the start date here and writes into day_text.
			StringBuilder datatime = new StringBuilder();
			// The "今天" placeholder is not a parsable date, so today's date is built to seed the
			// picker.
			if (day_text.getText().toString().equals("今天")) {
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DATE);
				datatime.append(year + "-" + month + "-" + day);
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						this, datatime, false);
				dateTimePicKDialog.dateTimePicKDialog(day_text);
			} else {
				datatime.append(day_text.getText().toString());
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						this, datatime, false);
				dateTimePicKDialog.dateTimePicKDialog(day_text);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onValueChange(float value) {
		if (index == 0) {
			String badyName = "" + value;
			String badyBirth = "   厘米";
			SpannableString styledText = new SpannableString(badyName
					+ badyBirth);
			styledText.setSpan(new TextAppearanceSpan(this,
					R.style.ruler_same_textview_different_color1), 0,
					badyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText
					.setSpan(
							new TextAppearanceSpan(this,
									R.style.ruler_same_textview_different_color2),
							badyName.length(),
							(badyName + badyBirth).length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			RulerView_text.setText(styledText, TextView.BufferType.SPANNABLE);
		} else {
			RulerView_text.setText("" + value);
		}
		this.value = value;
	}

	@Override
	public void netResultSuccess(final String result, final int code) {
		Log.d("", "netResultSuccess");
		// Stays true unless the level-up dialog is shown, in which case finishing waits for a tap
		// on that dialog.
		boolean isFinish = true;
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (null != result) {
			ResultBaseRspBean m_resBaseRspBean = ResultBaseRspBean.fromJson(
					result, ResultBaseRspBean.class);
			// Response fields update the shared counters, experience and cjklq held in
			// Constants.m_user_infor, so other screens see the new values.
			UserInfoBean.calculateAddWeiDouCount(m_resBaseRspBean.wdsbh);
			UserInfoBean.calculateAddExperience(
					Constants.m_user_infor.nowBabyIndex, m_resBaseRspBean.czzbh,
					m_resBaseRspBean.curSx);
			Constants.m_user_infor.m_userifor.cjklq = m_resBaseRspBean.cjklq;
			if (m_resBaseRspBean.up == 1 && isFinish) {
				isFinish = false;
				// Raises the level of the currently selected baby in bbList by one on the client.
				Constants.m_user_infor.m_userifor.bbList
						.get(Constants.m_user_infor.nowBabyIndex).jb = Constants.m_user_infor.m_userifor.bbList
						.get(Constants.m_user_infor.nowBabyIndex).jb + 1;
				View mView = LayoutInflater.from(DataRecordActivity.this)
						.inflate(R.layout.baby_level_up, null);
				up_text = (TextView) mView
						.findViewById(R.id.baby_level_up_text);
				LinearLayout ly_content = (LinearLayout) mView
						.findViewById(R.id.ly_content);
				// The flake view is placed inside the dialog content, and the rain ticks start
				// with zero delay.
				flakeView = new FlakeView(DataRecordActivity.this);
				ly_content.addView(flakeView);
				ly_content.setVisibility(View.VISIBLE);

				handlerRain.postDelayed(runnableRain, 0); // 开启刷新雪花的消息队列，0启动定时器
				CostomMyDialog myDialog = new CostomMyDialog(this);
				upDialog = myDialog.dialogFunctionOfGuiding(mView);

				// Tapping the text starts sharing with the new level; tapping the rest of the view
				// closes the dialog, returns the result and finishes.
				up_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showShare(Constants.m_user_infor.m_userifor.bbList
								.get(Constants.m_user_infor.nowBabyIndex).jb);
					}
				});
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (upDialog.isShowing()) {
							upDialog.dismiss();
						}
						sendIntentResult(result, code);
						finish();
					}
				});

			}
		}

		// Normal path, also taken when result is null; a share response keeps the activity open
		// because it arrives while the level-up dialog is still showing.
		if (isFinish) {
			sendIntentResult(result, code);
			if (code != Constants.MARK_UP_ACHIEVEMENT_SHARE) {
				finish();
			}
		}

	}

	/**
	 * 发送intent
	 * 
	 * @param result
	 */
	private void sendIntentResult(String result, int code) {
		// Measurement codes set result code 4 with index, value, date and the raw response string
		// under the baby age key; the share code parses the response, adds its fxwd to the counter
		// and shows an alert without setting a result; other codes change nothing.
		Intent intent = new Intent();
		if (code == Constants.MARK_ADD_BABY_HEIGHT
				|| code == Constants.MARK_ADD_BABY_WEIGHT
				|| code == Constants.MARK_ADD_BABY_HEAD_CIRCUM) {
			intent.putExtra("SEND_DATARECORDACTIVITY_INDEX", index);
			intent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA", value);
			intent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA_TIME", datatime);
			intent.putExtra("SEND_DATARECORDACTIVITY_INIT_BABY_AGE", result);
			setResult(4, intent);
		} else if (code == Constants.MARK_UP_ACHIEVEMENT_SHARE) {
			UserShareRspBean m_share = ResultBaseRspBean
					.fromJson(result, UserShareRspBean.class);
			UserInfoBean.calculateAddWeiDouCount(m_share.getFxwd());
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("分享获得" + m_share.getFxwd() + "卫豆")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

	}

	@Override
	public void netResultFailedShow(String result, int code) {
		// The loading dialog is closed before the base class handles the failure.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.netResultFailedShow(result, code);
	}

	@Override
	public void netResultFailedNotShow(String result, int code) {
		// Same as the failure case above, for failures the base class does not display.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.netResultFailedNotShow(result, code);
	}

	private void showShare(int lvjb) {
		// Builds the share content with the level in its text, then shows the share dialog; the
		// callback is set after show.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("卫宝贝");
		oks.setText("恭喜您的宝贝升级为LV" + lvjb);
		oks.setImageUrl("http://admin.service.example//html/fxlogo.png");
		oks.setUrl("http://admin.service.example/html/fx/share.html");
		oks.setTitleUrl("http://admin.service.example/html/fx/share.html");
		
		oks.show(this);
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Log.d("", "");

			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Making the text unclickable after a completed share stops the same level-up from
				// being shared again from this dialog.
				up_text.setClickable(false);
				UpShareReBean mShareReBean = new UpShareReBean();
				mShareReBean.token = Constants.m_user_infor.m_userifor.gettoken();
				mShareReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
				mShareReBean.bbid = Constants.m_user_infor.bbidForMainPage;
				// lx is fixed at 1 and fs carries the SDK action code; the response arrives as
				// MARK_UP_ACHIEVEMENT_SHARE and is handled in sendIntentResult.
				mShareReBean.lx = 1;
				mShareReBean.fs = action;
				setMethod("https://app.service.example/app/users/yhfx");
				PostData(new RequestBean(mShareReBean.toJsonString(),
						getClass().getName(),
						Constants.MARK_UP_ACHIEVEMENT_SHARE), false);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// Cancel and error only log, so the level-up dialog stays open and sharing can be
				// tried again.
				Log.d("", "");

			}
		});
	}

}
