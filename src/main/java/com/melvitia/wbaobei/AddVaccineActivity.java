/*
 * Shows and edits one vaccine record of the current baby: its name, suitable age, planned or done
 * date, reminder time, done flag and a web page of notes. The record arrives as a serializable
 * intent extra along with its list position. Date and time pickers and the done checkbox edit the
 * record in place. Leaving the page compares the values with a snapshot taken in onCreate, then
 * either just finishes or posts a save request behind a loading dialog. The network callbacks
 * update the shared user and baby data, may show a level-up dialog with falling flakes and a share
 * prompt, and hand the edited record back to the caller.
 */
package com.melvitia.wbaobei;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.AddBabyVaccineReBean;
import com.melvitia.comm.bean.BabyCaccineListRspBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.ResultBaseRspBean;
import com.melvitia.comm.bean.UpShareReBean;
import com.melvitia.comm.bean.UserShareRspBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.DateTimePickDialogUtil;
import com.melvitia.wbaobei.custom.HourTimePickDialogUtil;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.custom.flakeview.FlakeView;
import com.melvitia.wbaobei.onekeyshare.OnekeyShare;
import com.melvitia.wbaobei.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/*
 * @info:疫苗详情页面
 */
@SuppressLint("JavascriptInterface")
public class AddVaccineActivity extends NetCommonActivity implements   View.OnClickListener {

	
	/**
	 * Record passed in by the caller; it is edited in place here and returned whole in
	 * sendIntentResult.
	 */
	BabyCaccineListRspBean.BabyCaccine m_BabyCaccine;
	/**
	 * List index of the record in the caller, -1 when the extra is missing; it is only echoed back
	 * so the caller knows which item to replace.
	 */
	int position;
	TextView vaccine_name;
	TextView vaccine_good_time;
	TextView vaccine_text0;
	TextView vaccine_text1;
	TextView vaccine_text12;
	TextView vaccine_text2;    
	
	CheckBox isfinishbutton;
	TextView isfinishtext;
	
	WebView webView;
	private TextView up_text;
	private Dialog upDialog;
	/**
	 * Date text shared with DateTimePickDialogUtil; onBackPressed builds the save request from
	 * this builder rather than from vaccine_text1.
	 */
	StringBuilder jzrq;
	
	/**
	 * Set in onBackPressed when any watched value differs from its snapshot; sendIntentResult
	 * reads it to decide on the success toast.
	 */
	boolean tempUpdateStatus=false;
	String tempUpdateDate1;
	String tempUpdateDate2;
	/**
	 * Start value only; onCreate overwrites it with the record's jz before any comparison can
	 * happen.
	 */
	int tempUpdateJZStatus=111;
	/**本页面局部变量*/
	/**动画*/
	LoadingDialog dialog ;
	RelativeLayout time_layout1;
	RelativeLayout time_layout2;
	/**本页面局部变量*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_baby_vaccine);
		String[] week = getResources().getStringArray(R.array.week_array);
		RelativeLayout relativeLayoutTop = (RelativeLayout) this
				.findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop
				.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop
				.findViewById(R.id.imgBtnBack);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		txtViewcenter.setText("疫苗详情");
		
		/**动画*/
		dialog = new LoadingDialog(this);
		
		time_layout1=(RelativeLayout) findViewById(R.id.time_layout1);
		time_layout2=(RelativeLayout) findViewById(R.id.time_layout2);
		
		/**动画*/
		m_BabyCaccine = (BabyCaccineListRspBean.BabyCaccine) getIntent().getSerializableExtra("SEND_ADD_BABY_VACCINE");
		position = getIntent().getIntExtra("SEND_ADD_BABY_VACCINE_NUM",-1);
		vaccine_name = (TextView) findViewById(R.id.vaccine_name);
		vaccine_good_time= (TextView) findViewById(R.id.vaccine_good_time);
		vaccine_text0 = (TextView) findViewById(R.id.vaccine_text0);
		vaccine_text1= (TextView) findViewById(R.id.vaccine_text1);
		vaccine_text12= (TextView) findViewById(R.id.vaccine_text12);
		vaccine_text2= (TextView) findViewById(R.id.vaccine_text2);
		isfinishtext= (TextView) findViewById(R.id.isfinishtext);    
		
		//日期初始化
		jzrq = new StringBuilder();

		// When the record has no date, the builder stays empty, daybeforetadaby returns null and
		// dayForWeek returns -1, so no reminder date or weekday is set.
		vaccine_text1.setText(m_BabyCaccine.jzrq);
		if (m_BabyCaccine.jzrq!=null){
			jzrq.append(m_BabyCaccine.jzrq);	
		}
		
		time_layout1.setOnClickListener(new View.OnClickListener(){  
	          @Override  
	          public void onClick(View v) {  
	               // The picker gets the shared builder and both the date and weekday views, so
	               // one pick can update all three.
	               DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(  
	            		   AddVaccineActivity.this,jzrq,true);  
	               dateTimePicKDialog.dateTimePicKDialog(vaccine_text1,vaccine_text12); 
	          }  
	       });
		
		vaccine_text1.addTextChangedListener(new  TextWatcher(){  
	         @Override  
	         public void onTextChanged(CharSequence s, int start, int before,int count) {  
	              
	         }  
	         @Override  
	         public void beforeTextChanged(CharSequence s, int start, int count,  
	                 int after) {  
	              
	         }  
	         @Override  
	         public void afterTextChanged(Editable s) {  
	                 
	             // The time picker is bound again each time the date text changes.
	             // setOnClickListener keeps only one listener, so the latest replaces the earlier
	             // ones. time_layout2 is also bound once in onCreate.
	             time_layout2.setOnClickListener(new View.OnClickListener(){  
	                     @Override  
	                     public void onClick(View v) {  
	                          HourTimePickDialogUtil dateTimePicKDialog=new HourTimePickDialogUtil(  
	                         		 AddVaccineActivity.this,vaccine_text2.getText().toString());  
	                          dateTimePicKDialog.dateTimePicKDialog(vaccine_text2);  
	                     }  
	                });
	         }
		});
		

		
		// Only the time part after the first space of txsj is shown; for example a txsj with a
		// date, a space and 09:30:00 puts 09:30:00 in vaccine_text2.
		if(m_BabyCaccine.txsj!=null){
		  String[] txsjarry =m_BabyCaccine.txsj.split(" ");
		  if(txsjarry.length>=2){
			  vaccine_text2.setText(txsjarry[1]); 
		  }else{
			   // With no time part, the reminder falls back to 08:00 on the day before the
			   // vaccination date.
			   vaccine_text2.setText("08:00:00");   
			   // If jzrq is empty or not "yyyy-MM-dd", daybeforetadaby returns null and txsj
			   // is left as it was.
			   String dayBefore=daybeforetadaby(jzrq.toString());
			   if(dayBefore!=null)
				   m_BabyCaccine.txsj=dayBefore+" "+"08:00:00";
		  }
		}else{
		   vaccine_text2.setText("08:00:00");
		   //提醒时间设置成接种日期前一天
		   String dayBefore=daybeforetadaby(jzrq.toString());
		   if(dayBefore!=null)
			   m_BabyCaccine.txsj=dayBefore+" "+"08:00:00";
		}

		time_layout2.setOnClickListener(new View.OnClickListener(){  
	          @Override  
	          public void onClick(View v) {  
	               HourTimePickDialogUtil dateTimePicKDialog=new HourTimePickDialogUtil(  
	            		   AddVaccineActivity.this,vaccine_text2.getText().toString());  
	               dateTimePicKDialog.dateTimePicKDialog(vaccine_text2);  
	          }  
	       });

		//记录初始值，用于判断是否修改
		tempUpdateDate1=vaccine_text1.getText().toString();
		tempUpdateDate2=vaccine_text2.getText().toString();
		tempUpdateJZStatus=m_BabyCaccine.jz;
		
		
		isfinishbutton=(CheckBox) findViewById(R.id.isfinishbutton);                
		// jz 0 means not yet given and labels the date as the planned date; any other value counts
		// as given.
		if (m_BabyCaccine.jz==0){
			isfinishbutton.setChecked(false);
			isfinishtext.setText("未接种");
			vaccine_text0.setText("计划日期");
		}else{
			isfinishbutton.setChecked(true);
			isfinishtext.setText("已接种");
			vaccine_text0.setText("接种日期");
		}
		isfinishbutton.setOnClickListener(this);
		
		vaccine_name.setText(m_BabyCaccine.mc);
		vaccine_good_time.setText(m_BabyCaccine.synlmc);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week_array is indexed
		// from Sunday; -1 from a failed parse falls outside the range check and leaves the weekday
		// blank.
		int data=dayForWeek(jzrq.toString());
		if (data >= 1 && data <= 7)
			vaccine_text12.setText(week[data - 1]);
		
		initWebView();    
		// Paired with stopSDK in onDestroy; showShare needs the SDK running while the page is
		// open.
		ShareSDK.initSDK(this);    
	}
	
	
	//注销执行该函数
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	
	/**
	 * Parses a yyyy-MM-dd string, steps back one day through Calendar so month and year boundaries
	 * roll over, and formats it in the same pattern. For example, the first of a month gives the
	 * last day of the month before. Any parse failure, including an empty string, is swallowed and
	 * gives null.
	 */
	public String daybeforetadaby(String pTime){
    	try {
			java.text. SimpleDateFormat sdf = new java.text. SimpleDateFormat("yyyy-MM-dd");
			java.util.Date tmpDate = sdf.parse(pTime);		
			Date endDate =new Date();	
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(tmpDate);
			calendar. add(Calendar.DAY_OF_MONTH, -1);// 前一天	
		    Date dBefore = calendar.getTime();		  	
		    sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		    String defaultStartDate = sdf.format(dBefore);	
		    return defaultStartDate;				
		} catch (Exception e) {

		}	
    	return null;
    }
	
	   /** 
	    * 根据日期 找到对应日期的 星期 
	    */  
	   public int dayForWeek(String pTime) {   
	          
	      int dayForWeek = -1;  
	       try {  
	            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd" );  
	            Date tmpDate = format.parse(pTime);   
	           Calendar cal = new GregorianCalendar();      
	           cal.setTime(tmpDate);             
	            dayForWeek = cal.get(Calendar.DAY_OF_WEEK);  
	           } catch ( Exception e) {   
	           
	       }   
	     return  dayForWeek;   
	   }  

	
	private void initWebView(){	
		webView = (WebView) findViewById(R.id.wb_details);
		android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The notes page is set up and loaded only when the record names one in ts; otherwise the
		// web view is left untouched.
		if (!TextUtils.isEmpty(m_BabyCaccine.ts)){	    
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);

			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			webView.setBackgroundResource(R.color.transparent);
			// Exposes JavascriptInterface to the page's scripts under the name imagelistner.
			webView.addJavascriptInterface(new JavascriptInterface(getApplicationContext()), "imagelistner");
			webView.setWebChromeClient(new MyWebChromeClient());
			webView.setWebViewClient(new MyWebViewClient());
			
			String	url = "https://admin.babycare.example/"+ m_BabyCaccine.ts;
			webView.loadUrl(Connection.resource(url));
		}	  
	}  
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// The web view is shown only after the first page finishes loading.
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	// 继承自 WebChromeClient 类
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);

		}
	}

	// js通信接口
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void openImage(String img) {

			String[] imgs = img.split(",");
			ArrayList<String> imgsUrl = new ArrayList<String>();
			for (String url : imgs) {
				imgsUrl.add(url);
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The hardware back key goes through super to onBackPressed, the same save path as the
      // title bar's back button.
      if(keyCode == KeyEvent.KEYCODE_BACK ){
          return super.onKeyDown(keyCode, event);
      }
		return false;
	}
	
	/**
	 * Replaces the default back action. The page then closes either at once when nothing changed
	 * or from the network callbacks after a save.
	 */
	@Override
	public void onBackPressed() {

		try {
			
			//接种日期修改
			m_BabyCaccine.jzrq=vaccine_text1.getText().toString();
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");				
			Date date = formatter.parse(m_BabyCaccine.jzrq);
			Calendar   c   =   Calendar.getInstance(); 
		    c.setTime(date);
			c. add(Calendar.DAY_OF_MONTH, -1);	// 前一天		  	
			// The reminder is stored as the day before the date plus the shown time; yyyy-MM-dd
			// formats to ten characters for four-digit years, so substring keeps the whole date.
			String strStart = formatter.format(c.getTime()).substring(0, 10);		
			m_BabyCaccine.txsj=strStart+" "+vaccine_text2.getText().toString();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Toggling the done box and then toggling it back counts as no change, since only the
		// final jz is compared.
		if(tempUpdateDate1.equals(vaccine_text1.getText().toString())&&
				tempUpdateDate2.equals(vaccine_text2.getText().toString())&&
				tempUpdateJZStatus==m_BabyCaccine.jz){
		   tempUpdateStatus=false;
		}else{
		   tempUpdateStatus=true;
		}
	    //如果修改了，则进行修改提交
		if(tempUpdateStatus){
			
			AddBabyVaccineReBean m_AddBabyVaccineReBean = new AddBabyVaccineReBean();		
			m_AddBabyVaccineReBean.yhid = Constants.m_user_infor.m_userifor
					.getyhid();
			m_AddBabyVaccineReBean.bbid = Constants.m_user_infor.bbidForMainPage;					
			m_AddBabyVaccineReBean.ymid = m_BabyCaccine.ymid;
			m_AddBabyVaccineReBean.jz = m_BabyCaccine.jz;
			// An empty date sends empty date and reminder strings instead of calling
			// daybeforetadaby.
			if(jzrq.length()>0){
				m_AddBabyVaccineReBean.jzrq =jzrq.toString();
				m_AddBabyVaccineReBean.txsj =daybeforetadaby(jzrq.toString())+" "+vaccine_text2.getText().toString();
			}		
			else{
				m_AddBabyVaccineReBean.jzrq ="";
				m_AddBabyVaccineReBean.txsj ="";
			}
				
			
    		// Shown before the request; every success and failure callback dismisses it.
    		dialog.show();				   
			m_AddBabyVaccineReBean.txnr ="该注射疫苗了";

			
			m_AddBabyVaccineReBean.token = Constants.m_user_infor.m_userifor
					.gettoken();
			// Each PostData here is preceded by its own setMethod call. The mark in RequestBean
			// comes back as the identify argument that the result callbacks branch on.
			setMethod("https://app.babycare.example/api/bbym/save");
			
			PostData(new RequestBean(m_AddBabyVaccineReBean.toJsonString(),
								getClass().getName(), Constants.MARK_ADD_VACCINE), false);
			
		}else{
			finish();   
		}
		
		 
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		// The checkbox has already changed state when this runs, so isChecked gives the new value
		// that is written to jz and the labels.
		case R.id.isfinishbutton:
			if (isfinishbutton.isChecked()){ 
				isfinishtext.setText("已接种");
				vaccine_text0.setText("接种日期");
				m_BabyCaccine.jz=1;
			    
			}else{
				isfinishtext.setText("未接种");
				vaccine_text0.setText("计划日期");
				m_BabyCaccine.jz=0;
			     
			 }
		default:
			break;
		}
	}
	
	@Override
	public void netResultSuccess(String result, int indentify) {
		/** 动画 */

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		/** 动画 */

		if (indentify == Constants.MARK_UP_ACHIEVEMENT_SHARE) {
			UserShareRspBean m_share = ResultBaseRspBean.fromJson(result,
					UserShareRspBean.class);
			UserInfoBean m_user_infor = Constants.m_user_infor;
			// Adds the shared reward from the reply to the user's stored total.
			m_user_infor.calculateAddWeiDouCount(m_share.getFxwd());	 
			
 		    /**提示框*/
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("分享获得"+m_share.getFxwd()+"卫豆")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}) .show(); 	
		} else {
			// Cleared by the level-up path so the page stays open until the dialog view is tapped.
			boolean isFinish = true;
			// A null reply skips all updates and just returns the record to the caller.
			if (result != null) {
				ResultBaseRspBean m_resBaseRspBean = ResultBaseRspBean
						.fromJson(result,ResultBaseRspBean.class);

				UserInfoBean m_user_infor = Constants.m_user_infor;

				m_user_infor.calculateAddWeiDouCount(m_resBaseRspBean.wdsbh);
			
				// Every save reply updates the stored user and the current baby in bbList with the
				// reply's counts and experience, before any level-up is handled.
				m_user_infor.calculateAddExperience(m_user_infor.nowBabyIndex,m_resBaseRspBean.czzbh, m_resBaseRspBean.curSx);// 计算增加经验
				Constants.m_user_infor.m_userifor.cjklq=m_resBaseRspBean.cjklq;
				LoginRspBean.BabyDetails babyDetails = m_user_infor.m_userifor.bbList.get(m_user_infor.nowBabyIndex);
				babyDetails.bbpgbsl = m_resBaseRspBean.pgbsl;
				babyDetails.bbtjsl = m_resBaseRspBean.tjsl;
				babyDetails.bbymsl = m_resBaseRspBean.ymsl;
				// 升级
				if (m_resBaseRspBean.up == 1 && isFinish) {
					isFinish = false;
					//提示升级
					Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb=Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb+1;
					/** 提示框 */

					final View mView = LayoutInflater.from(this).inflate(R.layout.baby_level_up, null);
					up_text = (TextView)mView.findViewById(R.id.baby_level_up_text);

					final LinearLayout ly_content =      (LinearLayout)mView.findViewById(R.id.ly_content);
					flakeView = new FlakeView(this);
					ly_content.addView(flakeView);
					ly_content.setVisibility(View.VISIBLE);
					// Starts the flake animation at once; runnableRain then repeats itself.
					handlerRain.postDelayed(runnableRain, 0);
					
					final CostomMyDialog myDialog = new CostomMyDialog(this);

					upDialog=myDialog.dialogFunctionOfGuiding(mView);
					

					
					
					up_text.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Reads the level again when tapped, so the share text shows the level
							// just raised.
							showShare(Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb);

						}
					});
					// Tapping anywhere on the dialog view closes the dialog and finishes the
					// deferred return of the record.
					mView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (upDialog.isShowing()) {
								upDialog.dismiss();
							}
							sendIntentResult(result, indentify);
							finish();
						}
					});
				}
			}
			if (isFinish) {
				sendIntentResult(result, indentify);
				finish();
			}
		}

	}
	
	/**
	 * Returns the edited record and its list position with result code 3, then closes the page;
	 * the toast appears only for a save that really changed something.
	 */
	private void sendIntentResult(String result,int indentify)
	{
		if(indentify==Constants.MARK_ADD_VACCINE&&tempUpdateStatus){
			ToastUtil.showToast(this, "保存疫苗成功");
		}
		
        Intent intent=new Intent();
		
		intent.putExtra("SEND_ADD_BABY_VACCINE", m_BabyCaccine);
		intent.putExtra("SEND_ADD_BABY_VACCINE_NUM", position);

		setResult(3, intent);
		finish();
		
	}
	
	
	@Override
	public void netResultFailedShow(String result, int identify) {
		/**动画*/
		if(dialog.isShowing())
		{
			dialog.dismiss();
		}
		/**动画*/
		if(identify!=Constants.MARK_UP_ACHIEVEMENT_SHARE){
			finish();
			ToastUtil.showToast(this, "保存疫苗失败");
		}
		super.netResultFailedShow(result, identify);
	}
	
	
	@Override
	public void netResultFailedNotShow(String result, int identify) {
		// Same split as netResultFailedShow, but without the toast.
		if(identify!=Constants.MARK_UP_ACHIEVEMENT_SHARE)
			finish();
		/**动画*/
		if(dialog.isShowing())
		{
			dialog.dismiss();
		}
		/**动画*/
		super.netResultFailedNotShow(result, identify);
	}

	
	FlakeView flakeView;
	Handler handlerRain = new Handler();
	/**
	 * Adds 15 flakes and queues itself again after 500 ms. The count check runs after the repost,
	 * so removeCallbacks cancels the run just queued once the view holds more than 70 flakes.
	 */
	Runnable runnableRain = new Runnable()
	{

		@Override
		public void run()
		{
			flakeView.addFlakes(15);
			handlerRain.postDelayed(runnableRain, 500);
			if (flakeView.getNumFlakes() > 70)
			{
				handlerRain.removeCallbacks(runnableRain);
				
			}

		}
	};
	
	/**
	 * Opens the share menu with the baby's new level in the text.
	 */
	private void showShare(final int lvjb) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）和人人网分享时使用
		oks.setTitle("卫宝贝");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("恭喜您的宝贝升级为LV"+lvjb+"");
		// imageUrl是图片的网络地址
		oks.setImageUrl("http://admin.babycare.example//html/fxlogo.png");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://admin.babycare.example/html/share/index.html");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://admin.babycare.example/html/share/index.html");

		// 启动分享GUI
		oks.show(this);
		   
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {

				
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> resultMap) {
				// After a completed share, the level text can no longer start another share from
				// this dialog. The share is then reported under the share mark, which lands in the
				// first branch of netResultSuccess.
				up_text.setClickable(false);
				
				
				//分享返回数据
				UpShareReBean mShareReBean = new UpShareReBean();
				mShareReBean.token = Constants.m_user_infor.m_userifor.gettoken();
				mShareReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
				mShareReBean.bbid = Constants.m_user_infor.bbidForMainPage;
				mShareReBean.lx=1;
				mShareReBean.fs=3;

			    setMethod("https://app.babycare.example/api/users/yhfx");    
				PostData(new RequestBean(mShareReBean.toJsonString(),
						getClass().getName(), Constants.MARK_UP_ACHIEVEMENT_SHARE), false);
			}

			@Override
			public void onCancel(Platform platform, int action) {

				
			}
		});
	}
	
	

}
