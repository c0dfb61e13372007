/*
 * Shows one health news article in a WebView and lets a logged-in user like, collect or share it.
 * The article arrives as a HealthNews in the launching intent. Its dzid and scid decide both the
 * first button images and whether a tap sends an add request or a cancel request. Each request
 * goes through the inherited setMethod then PostData, tagged with a Constants mark, and
 * netResultSuccess uses that mark to update the article's ids, counters and icons. On back, the
 * changed article is returned to the caller, unless the screen came from a push, in which case
 * Welcome is started instead.
 */
package com.melvitia.wbaobei;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.CollectionReBean;
import com.melvitia.comm.bean.CollectionRspBean;
import com.melvitia.comm.bean.ExCollectionReBean;
import com.melvitia.comm.bean.ExPraiseReBean;
import com.melvitia.comm.bean.PraiseReBean;
import com.melvitia.comm.bean.PraiseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.ShareReBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.HealthNews;
import com.melvitia.wbaobei.custom.ImgTextButtonTop;
import com.melvitia.wbaobei.onekeyshare.OnekeyShare;
import com.melvitia.wbaobei.service.NewsDetailsService;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint suppression covers the JavaScript bridge that initWebView registers under the name
 * "imagelistner".
 */
@SuppressLint("JavascriptInterface") public class DetailsActivity extends NetCommonActivity implements View.OnClickListener{
	/**
	 * Relative path of the article's main picture, passed in the intent; showShare prefixes the
	 * site host to it to form the share image address.
	 */
	private String mianpicadress;
	WebView webView;
	private ProgressBar progressBar;
	/**
	 * The article being shown; netResultSuccess and the share callback change its ids and
	 * counters, and onBackPressed hands it back to the caller.
	 */
	private HealthNews news;
	private String news_url;
	private String news_title;
	private TextView action_comment_count;
	/**
	 * True when the screen was opened from a push; it picks which branch onBackPressed takes.
	 */
	private boolean isPush=false;
	ImgTextButtonTop image_praise_button,image_collection_button,image_forward_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);


		RelativeLayout relativeLayoutTop=(RelativeLayout)findViewById(R.id.main_head_title);
		TextView txtViewcenter=(TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack=(ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		txtViewcenter.setText("文章详情");

		// getData must run before initView and initWebView, because both read news or news_url;
		// the intent is expected to carry a HealthNews under "news".
		getData();
		initView();
		initWebView();
		// The share SDK is started here and stopped in onDestroy, so the two calls stay paired
		// over the activity's life.
		ShareSDK.initSDK(this);
	}

	@Override protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	private void getData() {
		news = (HealthNews) getIntent().getSerializableExtra("news");
		mianpicadress = getIntent().getStringExtra("mianpicadress");
		isPush= getIntent().getBooleanExtra("isPush",false);
		// The article's relative link is appended to the site host; the same address is loaded
		// into the WebView and used as the share link.
		news_url = "http://admin.babycare.example/" + news.Link_address;
		news_title=news.headtext;
	}


	/**
	 * Builds the one-key share panel from the article's title, link and main picture, then shows
	 * it.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// 分享标题
		oks.setTitle("卫宝贝");
		// 标题跳转链接
		oks.setTitleUrl(news_url);
		// 分享文本
		oks.setText(news_title);
		// 分享图片的网络地址
		oks.setImageUrl("http://admin.babycare.example/" + mianpicadress);        
		// 分享链接
		oks.setUrl(news_url);
		// 分享评论
		oks.setComment("我推荐这个新闻");
		// 分享内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享内容的网站地址
		oks.setSiteUrl(news_url);

		// 启动分享GUI
		oks.show(this);

		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {


			}

			// Runs once a platform reports a finished share; it counts the share locally and
			// reports it to the server.
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				
				try{
					// The forward counter is kept as a string, so it is parsed, incremented and
					// stored back, e.g. "7" becomes "8"; if it is not a number it is left
					// unchanged.
					news.forward_number=(Integer.parseInt(news.forward_number)+1)+"";
				}
				catch(Exception ex){
				}
				ShareReBean mShareReBean=new ShareReBean();
				mShareReBean.token=Constants.m_user_infor.m_userifor.gettoken();
				mShareReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();
				mShareReBean.zsid=news.zsid;
				// fs carries the action code that the share platform passed to this callback.
				mShareReBean.fs=action;
				setMethod("https://app.babycare.example/api/yezs/fx");
				// The request is tagged MARK_SHARE; netResultSuccess has no branch for that mark,
				// so only the base class handles its reply.
				PostData(new RequestBean(mShareReBean.toJsonString(), this.getClass().getName(),Constants.MARK_SHARE),true);
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});

	}
	private void initWebView() {
		webView = (WebView) findViewById(R.id.wb_details);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// With an empty URL the WebView gets no settings or clients and loads nothing.
		if (TextUtils.isEmpty(news_url))
			return;	
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);//设置 js 支持
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置 排版适应屏幕
		settings.setSupportZoom(false);//禁止缩放
		settings.setBuiltInZoomControls(false);//设置隐藏webView的按钮控件
		webView.setBackgroundResource(R.color.transparent);
		// The bridge is only added on API 17 and above, where methods marked with
		// @JavascriptInterface are exposed to page script; the script from addImageClickListner
		// calls openImage through it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new JavascriptInterface(this.getApplicationContext()), "imagelistner");
		}
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		// The address goes through Connection.resource before loading.
		webView.loadUrl(Connection.resource(news_url));   //加载URL
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
		action_comment_count = (TextView) findViewById(R.id.action_comment_count);
		progressBar.setVisibility(View.VISIBLE);
		image_praise_button=(ImgTextButtonTop)findViewById(R.id.image_praise_button);
		image_collection_button=(ImgTextButtonTop)findViewById(R.id.image_collection_button);
		image_forward_button=(ImgTextButtonTop)findViewById(R.id.image_forward_button);
		image_praise_button.setText("点赞");
		image_collection_button.setText("收藏");
		image_forward_button.setText("分享");
		image_forward_button.setImageResources(R.drawable.forward_big);
		
		// A scid above zero means the user has already collected the article, so the pressed icon
		// is shown; dzid below does the same for likes.
		if(news.scid>0)
		{
			image_collection_button.setImageResources(R.drawable.collection_big_pre);
		}
		else
		{			
			image_collection_button.setImageResources(R.drawable.collection_big_nor);
		}
		if(news.dzid>0)
		{
			image_praise_button.setImageResources(R.drawable.praise_big_pre);
		}
		else
		{
			image_praise_button.setImageResources(R.drawable.praise_big_nor);
		}
		
		image_praise_button.setOnClickListener(this);
		image_collection_button.setOnClickListener(this);
		image_forward_button.setOnClickListener(this);
	}

	/**
	 * From a push there is no caller waiting for a result, so Welcome is started; otherwise the
	 * article is returned with RESULT_OK. Both paths then finish.
	 */
	@Override public void onBackPressed() {
		if(isPush)
		{
			Intent intent=new Intent(this,Welcome.class);
			startActivity(intent);
		}
		else
		{
			Intent intent=new Intent();
			// Returning the article lets the caller refresh its like and collection state and
			// counts.
			intent.putExtra("news", news);
			setResult(RESULT_OK,intent);
		}
		finish();

	}

	@Override
	public void onClick(View v) {
		int viewid=v.getId();
		switch(viewid)
		{
		case R.id.image_praise_button:					
			// A tap by a user who is not logged in only opens the login screen and sends no
			// request.
			if(!Constants.m_user_infor.islogin)
			{
				Intent intent=new Intent(this,LogInUserActivity.class);
				startActivity(intent);
			}
			else
			{
				// A dzid of zero or less means not yet liked, so a like is requested; otherwise
				// the existing like is cancelled by its dzid.
				if(news.dzid<=0)
				{
					PraiseReBean m_PraiseReBean =new PraiseReBean();//点赞
					m_PraiseReBean.token=Constants.m_user_infor.m_userifor.gettoken();
					m_PraiseReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();
					m_PraiseReBean.zsid=news.zsid;
					setMethod("https://app.babycare.example/api/yezs/dz");
					PostData(new RequestBean(m_PraiseReBean.toJsonString(), this.getClass().getName(),Constants.MARK_PRAISE),true);
				}
				else
				{
					ExPraiseReBean m_ExPraiseReBean=new ExPraiseReBean();
					m_ExPraiseReBean.token=Constants.m_user_infor.m_userifor.gettoken();;
					m_ExPraiseReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();;
					m_ExPraiseReBean.dzid=news.dzid;
					setMethod("https://app.babycare.example/api/yezs/qxdz");
					PostData(new RequestBean(m_ExPraiseReBean.toJsonString(), this.getClass().getName(),Constants.MARK_EX_PRAISE),true);
				}			
			}			

			break;
		case R.id.image_collection_button://收藏
			if(!Constants.m_user_infor.islogin)
			{
				Intent intent=new Intent(this,LogInUserActivity.class);
				startActivity(intent);
			}
			else
			{
				// The same add-or-cancel rule as likes, keyed on scid.
				if(news.scid<=0)
				{
					CollectionReBean m_CollectionReBean=new CollectionReBean();//收藏
					m_CollectionReBean.token=Constants.m_user_infor.m_userifor.gettoken();
					m_CollectionReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();
					m_CollectionReBean.zsid=news.zsid;
					setMethod("https://app.babycare.example/api/yezs/sc");
					PostData(new RequestBean(m_CollectionReBean.toJsonString(), this.getClass().getName(),Constants.MARK_COLLECTION),true);
				}
				else
				{
					ExCollectionReBean m_ExCollectionReBean=new ExCollectionReBean();
					m_ExCollectionReBean.token=Constants.m_user_infor.m_userifor.gettoken();;
					m_ExCollectionReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();;
					m_ExCollectionReBean.scid=news.scid;
					setMethod("https://app.babycare.example/api/yezs/qxsc");
					PostData(new RequestBean(m_ExCollectionReBean.toJsonString(), this.getClass().getName(),Constants.MARK_EX_COLLECTION),true);
				}	
			}	

			break;
		case R.id.image_forward_button://分享
			if(!Constants.m_user_infor.islogin)
			{
				Intent intent=new Intent(this,LogInUserActivity.class);
				startActivity(intent);
			}
			else
			{
				// Sharing is offered only when kfx is 1; any other value shows a toast instead.
				if(news.kfx==1)
					showShare();
				else
					ToastUtil.showToast(this,R.string.article_cannot_share);				
			}	
			break;
		case R.id.imgBtnBack:
			onBackPressed();
		}

	}

	/**
	 * The injected script joins every image's src into one string, each followed by a comma (e.g.
	 * "a.jpg,b.jpg,"), and makes a click on any image pass that whole string to openImage.
	 */
	private void addImageClickListner() {
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "var imgurl=''; "
				+ " for(var i=0;i<objs.length;i++)  "
				+ "{imgurl+=objs[i].src+',';    objs[i].onclick=function()      "
				+ "{          window.imagelistner.openImage(imgurl);      }  }"
				+ "})()");
	}

	private class MyAsnycTask extends AsyncTask<String, String, String>{
		@Override protected String doInBackground(String... params) {
			String data = NewsDetailsService.getNewsDetails(params[0], params[1]);
			return data;
		}

		@Override protected void onPostExecute(String data) {
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}

	}

	@SuppressLint("JavascriptInterface") public  class JavascriptInterface {  
		private Context context;  
		public JavascriptInterface(Context context) {  
			this.context = context;  
		}  
		@android.webkit.JavascriptInterface
		public void openImage(String img) {  
			// Java's split drops trailing empty strings, so "a.jpg,b.jpg," yields two entries.
			String[] imgs =img.split(",");  
			ArrayList<String> imgsUrl = new ArrayList<String>();
			for(String IMGSurl:imgs){
				imgsUrl.add(IMGSurl);
			}        
		}  
	}  
	private class MyWebViewClient extends WebViewClient {   //继承自WebViewClient类
		/**
		 * Returning true stops the WebView from loading the clicked address itself, so links
		 * inside the article do not open.
		 */
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("-------------------");
			return true;
		}
		/**
		 * JavaScript is enabled again and the image listeners are injected once the page is done,
		 * since the script needs the finished document's img elements.
		 */
		@Override public void onPageFinished(WebView view, String url) {    //加载完成时调用，类似onFinished
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();        //给页面中的图片添加onclick事件
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {    //页面开始加载时调用
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url,favicon);
		}
		/**
		 * The progress bar is hidden and the page body is replaced with a not-found message.
		 */
		@Override public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {                    
			progressBar.setVisibility(View.GONE);
			//隐藏progressBar，表示加载完成
			String data = "Page NO FOUND！";
			view.loadUrl("javascript:document.body.innerHTML=\"" + data+ "\"");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}       
	}


	private class MyWebChromeClient extends WebChromeClient {    //继承自WebChromeClient类
		@Override public void onProgressChanged(WebView view, int newProgress) {  //当加载的网页进度发生变化的时候调用
			// Progress 100 is not written, because onPageFinished hides the bar at that point.
			if (newProgress != 100)
				progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
		@Override public void onReceivedTitle(WebView view, String title) {  
			// A page title containing "Error" or "error" is treated as a failed load and gets the
			// same not-found body.
			if (title.contains("Error")|| title.contains("error")) {   
				String data = "Page NO FOUND！";
				view.loadUrl("javascript:document.body.innerHTML=\"" + data+ "\"");   
			}
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Dispatches on the request's mark. Add replies store the server's new id and raise the
	 * counter; cancel replies reset the id to 0 and lower it. Either way the icon is switched, so
	 * the next tap sends the opposite request.
	 */
	@Override public void netResultSuccess(String result, int code) {
		Log.d("", "netResultSuccess");
		if(code==Constants.MARK_PRAISE)
		{	
			// The like id from the reply is stored so that a later tap can cancel this exact like.
			PraiseRspBean m_PraiseRspBean=BaseRspBean.fromJson(result, PraiseRspBean.class);
			news.dzid=m_PraiseRspBean.dzid;
			try{
				// The counter is a string; e.g. "12" becomes "13", and a non-numeric value stays
				// as it was.
				news.praise_number=(Integer.parseInt(news.praise_number)+1)+"";
			}
			catch(Exception ex){
			}
			ToastUtil.showToast(this,"点赞成功");
			image_praise_button.setImageResources(R.drawable.praise_big_pre);
		}
		else if(code==Constants.MARK_COLLECTION)
		{
			CollectionRspBean m_CollectionRspBean=BaseRspBean.fromJson(result, CollectionRspBean.class);
			news.scid=m_CollectionRspBean.scid;	
			try{
				news.collection_number=(Integer.parseInt(news.collection_number)+1)+"";
			}
			catch(Exception ex){
			}
			ToastUtil.showToast(this,"收藏成功");
			image_collection_button.setImageResources(R.drawable.collection_big_pre);

		}
		else if(code==Constants.MARK_EX_PRAISE)
		{
			// Resetting dzid to 0 makes the next tap send a like again.
			news.dzid=0;	
			try{
				news.praise_number=(Integer.parseInt(news.praise_number)-1)+"";
			}
			catch(Exception ex){
			}
			ToastUtil.showToast(this,"取消点赞成功");
			image_praise_button.setImageResources(R.drawable.praise_big_nor);
		}
		else if(code==Constants.MARK_EX_COLLECTION)
		{
			// Resetting scid to 0 makes the next tap send a collect again.
			news.scid=0;
			ToastUtil.showToast(this,"取消收藏成功");
			try{
				news.collection_number=(Integer.parseInt(news.collection_number)-1)+"";
			}
			catch(Exception ex){
			}
			image_collection_button.setImageResources(R.drawable.collection_big_nor);
		}	
		// The base class handling runs after the article's state has been updated, for every mark
		// including MARK_SHARE.
		super.netResultSuccess(result, code);
	}

	/**
	 * Failure replies are passed to the base class unchanged.
	 */
	@Override public void netResultFailedShow(String result, int code) {
		super.netResultFailedShow(result, code);
	}

	@Override public void netResultFailedNotShow(String result, int code) {
		super.netResultFailedNotShow(result, code);
	}

	

}
