/*
 * Base activity that runs one network request at a time and handles its result in shared ways. A
 * subclass calls setMethod to store the address, then getData or PostData, which build a NetTask
 * with that address and register this activity as its listener. The task reports back through
 * netResultSuccess, netResultFailedShow or netResultFailedNotShow, and each of these closes the
 * progress dialog. A success updates the global user data in Constants and, on a level-up, opens a
 * dialog with a falling-flake animation whose button starts ShareSDK sharing. A completed share
 * posts a report, and its reply comes back through netResultSuccess.
 */
package com.melvitia.wbaobei.baseUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.ResultBaseRspBean;
import com.melvitia.comm.bean.UpShareReBean;
import com.melvitia.comm.bean.UserShareRspBean;
import com.melvitia.event.NetListener;
import com.melvitia.net.NetTask;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.ProDialog;
import com.melvitia.wbaobei.custom.flakeview.FlakeView;
import com.melvitia.wbaobei.onekeyshare.OnekeyShare;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.HashMap;

/*
 * 用法：网络请求前先调用setMethod(String method)设置请求地址，再调用getData或PostData；
 *      请求结果通过netResultSuccess、netResultFailedShow、netResultFailedNotShow回调。
 *      同一时间只保存一个请求地址和一个请求任务。
 * */
public class NetCommonActivity extends BaseActivity implements NetListener {
	/**
	 * Latest task started by getData or PostData; each call replaces it, so onDestroy can cancel
	 * only the most recent one.
	 */
	private NetTask netTask;
	/**
	 * Request address read when the next task is built; it stays set until setMethod runs again,
	 * including the call made by the share callback.
	 */
	private String method;
	/**
	 * Progress dialog built in onCreate; proShow recreates it if it is null.
	 */
	private ProDialog proDialog;
	
	//下雨动画
	private FlakeView flakeView;
	/**
	 * Created during field initialisation, so it posts to the looper of the thread that builds the
	 * activity, normally the main thread where the flake view may be changed.
	 */
	Handler handlerRain = new Handler();
	/**
	 * Each run adds flakes and schedules the next run half a second later; the next run is posted
	 * before the count check, so removeCallbacks has a pending run to cancel, and the loop ends
	 * once the view holds more than 70 flakes.
	 */
	Runnable runnableRain = new Runnable() {
		
		@Override
		public void run() {
			//表示每一次调用run方法，添加15个雪花
			flakeView.addFlakes(15);
			handlerRain.postDelayed(runnableRain, 500);
			//表示如果雪花的个数大于70之后，就停止动画
			if (flakeView.getNumFlakes() > 70) {
				handlerRain.removeCallbacks(runnableRain);
			}
		}
	};
	
	/*分享升级*/
	private Dialog upDialog;
	/**
	 * Share button of the level-up dialog, kept as a field so the share callback can make it
	 * unclickable after a completed share.
	 */
	private TextView up_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so the dialog exists before any request; proShow still guards against null.
		proDialog = new ProDialog(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 取消网络请求
	 * */
	@Override
	protected void onDestroy() {
		// Cancels the stored task and drops this activity as its listener before teardown; when no
		// request was ever made the field is null and nothing is done.
		if(netTask != null){
			netTask.cancel(true);
			netTask.setNetListener(null);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 无网络
	 */
	@Override
	public void netResultFailedNotShow(String result, int code) {
		// Shows the no-network message and closes the progress dialog; result and code are not
		// read.
		ToastUtil.showToast(this, R.string.server_connection_no_network);
		proDismiss();
	}

	/**
	 * 网络请求成功的反馈
	 */
	@Override
	public void netResultSuccess(String result, int code) {
		
		// Closed first so the dialog is gone whichever branch follows.
		proDismiss();
		
		// Reply to the share report posted from showShare's onComplete, recognised by the code
		// passed in its RequestBean.
		if(code==Constants.MARK_UP_ACHIEVEMENT_SHARE){  //分享请求成功
			UserShareRspBean m_share=ResultBaseRspBean.fromJson(result, UserShareRspBean.class);
			//更新分享获得的卫豆数
			Constants.m_user_infor.calculateAddWeiDouCount(m_share.getFxwd());
			// The OK handler is empty; the AlertDialog button closes the alert on its own.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("分享获得"+m_share.getFxwd()+"卫豆").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}
		else if (result != null) {
			// Any other non-null result is read as a common reply whose fields update the shared
			// user data.
			ResultBaseRspBean m_resBaseRspBean = ResultBaseRspBean.fromJson(result, ResultBaseRspBean.class);
			// 本次请求获得的卫豆数
			Constants.m_user_infor.calculateAddWeiDouCount(m_resBaseRspBean.wdsbh);
			// cjklq is copied as is, replacing the stored value instead of adding to it.
			Constants.m_user_infor.m_userifor.cjklq=m_resBaseRspBean.cjklq;
			// Experience is added only when the user has at least one baby; with a null or empty
			// list the call is skipped.
			if(Constants.m_user_infor.m_userifor.bbList!=null && Constants.m_user_infor.m_userifor.bbList.size()>0){
				Constants.m_user_infor.calculateAddExperience(Constants.m_user_infor.nowBabyIndex, m_resBaseRspBean.czzbh, m_resBaseRspBean.curSx);
			}
			//证明该次请求是返回升级数据
			if(m_resBaseRspBean.up==1){
				// The current baby's jb rises by exactly one per reply with up equal to 1, e.g. 2
				// becomes 3, before the dialog is built, so sharing shows the new level.
				Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb=(Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb)+1;
				// Inflated without a parent; the dialog helper below takes the view.
				View mView=LayoutInflater.from(this).inflate(R.layout.baby_level_up, null);
				up_text=(TextView) mView.findViewById(R.id.baby_level_up_text);
				LinearLayout ly_content=(LinearLayout) mView.findViewById(R.id.ly_content);
				//加入下雨动画
				flakeView = new FlakeView(this);
				ly_content.addView(flakeView);
				ly_content.setVisibility(View.VISIBLE);
				// A delay of 0 starts the flake loop on the handler's next pass.
				handlerRain.postDelayed(runnableRain, 0);
				
				
				CostomMyDialog myDialog=new CostomMyDialog(this);
				// The returned dialog is kept so the view's click handler can close it.
				upDialog=myDialog.dialogFunctionOfGuiding(mView);
				// jb is read at click time, so after the increment above the share text reads LV3
				// for a baby that was at 2.
				up_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//分享
						showShare(Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb);	
					}
				});	
				// Tapping anywhere on the view closes the dialog if it is still showing.
				mView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(upDialog.isShowing()){
							upDialog.dismiss();
						}
						
					}
				});
			}	
		}  
	}

	/**
	 * 请求失败时显示错误提示
	 */
	@Override
	public void netResultFailedShow(String result, int code) {
		// Null and empty results skip straight to closing the progress dialog at the end.
		if (result != null && ! TextUtils.isEmpty(result)) {
			// NO_NETWORK is a marker string checked before any JSON parsing.
			if("NO_NETWORK".equals(result)){
				ToastUtil.showToast(this,R.string.no_network);
			}else{
				BaseRspBean m_ErrorRspBean = null;
				// A body that fails to parse closes the dialog and returns without a message.
				try {
					m_ErrorRspBean = BaseRspBean.fromJson(result, BaseRspBean.class);
				}catch(Exception e){
					e.printStackTrace();
					proDismiss();
					return;
				}
				if (m_ErrorRspBean != null) {
					// Code 01 runs tokenisInvalid on a new thread and shows no toast; any other
					// code shows the server's message.
					if(m_ErrorRspBean.getcode().equals("01")){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								tokenisInvalid();
							}
						}).start();
					}else{
						ToastUtil.showToast(this, m_ErrorRspBean.getMessage());
					}
				}
			}
		}
		proDismiss();
	}
	
	/**
	 * 函数功能：设置请求地址
	 * @param method：请求地址
	 * */
	public void setMethod(String method) {
		// Only stores the address; it takes effect in the next getData or PostData call.
		this.method = method;
	}
	
	/**
	 * 函数功能：进度条关闭
	 * */
	public void proDismiss(){
		// Does nothing when the dialog is null or already hidden, so every result callback may
		// call it.
		if(proDialog != null && proDialog.isShowing()){
			proDialog.dismiss();
		}
	}
	
	/**
	 * 函数功能：进度条显示
	 * */
	public void proShow(){
		// Recreates the dialog if onCreate's instance is missing.
		if(proDialog == null){
			proDialog = new ProDialog(NetCommonActivity.this);
		}
		proDialog.show();
	}

	/**
	 * 函数功能:根据请求方法设置请求参数
	 * */
	public void getData(RequestBean requestBean){
		// Passes false as the second NetTask argument where PostData passes true; the listener is
		// set before execute so the result can be delivered.
		netTask = new NetTask(method,false);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}
	
	/**
	 * Same as getData(RequestBean), but may first show the progress dialog, which the result
	 * callbacks close.
	 */
	public void getData(RequestBean requestBean,boolean isShowPro){
		if(isShowPro){
			proShow();
		}
		netTask = new NetTask(method,false);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}
	
	/**
	 * 函数功能：POST请求
	 * */
	public void PostData(RequestBean requestBean){
		// Uses the address from the latest setMethod call.
		netTask = new NetTask(method,true);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}
	
	public void PostData(RequestBean requestBean,boolean isShowPro){
		if(isShowPro){
			proShow();
		}
		netTask = new NetTask(method,true);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}
	
	/**
	 * 关闭当前页面
	 * */
	public void doFinish(String result){
		// The argument is unused; the activity simply finishes.
		finish();
	}
	
	/*分享*/
	private void showShare(int lvjb){
		// ShareSDK is initialised with this activity before the one-key share panel is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// 标题
		oks.setTitle("卫宝贝");
		// 总的分享文本
		oks.setText("恭喜您的宝贝升级为LV"+lvjb);
		
		// Image, page link and title link are fixed; only the text depends on lvjb.
		oks.setImageUrl("http://admin.host.example//html/fxlogo.png");  
		oks.setUrl("http://admin.host.example/html/share/app.html");
		// 标题的网络链接
		oks.setTitleUrl("http://admin.host.example/html/share/app.html");
		// 启动分享GUI
		oks.show(this);
		// 设置分享监听返回的事件
		 oks.setCallback(new PlatformActionListener() {

				// A failed share only writes an empty debug log line.
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					// 分享失败的回调
					Log.d("", "");
				}

				// After a completed share the button is disabled, then a report with token, user
				// id, the main page's baby id, lx 1 and the platform action as fs is posted
				// without a progress dialog.
				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					// 分享成功的回调
					up_text.setClickable(false);
					UpShareReBean mShareReBean=new UpShareReBean();
					mShareReBean.token=Constants.m_user_infor.m_userifor.gettoken();
					mShareReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();
					mShareReBean.bbid=Constants.m_user_infor.bbidForMainPage;
					mShareReBean.lx=1;
					mShareReBean.fs=action;
					// Overwrites method, so later getData or PostData calls without their own
					// setMethod go to the share address.
					NetCommonActivity.this.setMethod("https://app.host.example/app/users/yhfx");
					// this.getClass() here is the anonymous listener, so its class name is sent;
					// MARK_UP_ACHIEVEMENT_SHARE routes the reply to the first branch of
					// netResultSuccess.
					NetCommonActivity.this.PostData(new RequestBean(mShareReBean.toJsonString(), this.getClass().getName(),Constants.MARK_UP_ACHIEVEMENT_SHARE),false);
				}

				// A cancelled share, like a failed one, only logs.
				@Override
				public void onCancel(Platform platform, int action) {
					// 取消
					Log.d("", "");
				}
			});
	}
	

}
