/*
 * Fragment version of the shared request handling: a subclass starts a NetTask through getData or
 * PostData, and this fragment, as the task's listener, handles the result. Success replies update
 * global user data in Constants, may copy baby statistics and, on a level-up, open a
 * flake-animated dialog with a share button. A completed share posts a report whose reply returns
 * to netResultSuccess. Failures show a toast, and reply code 01 also runs tokenisInvalid on a new
 * thread. getData uses NetTask's no-argument constructor, while PostData passes the address stored
 * by setMethod.
 */
package com.melvitia.wbaobei.baseUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.melvitia.comm.bean.LoginRspBean;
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

/**
 * The click listener's onClick is empty here, so subclasses can override it.
 */
public class NetCommonFragment extends BaseFragment implements NetListener,View.OnClickListener{
	/**
	 * Only the latest task is kept; onDestroy cancels that one.
	 */
	private NetTask netTask;
	/**
	 * Read only by PostData; getData does not pass it.
	 */
	private String method;
	private ProDialog proDialog;
	//下雨动画
	private FlakeView flakeView;
	/**
	 * Created during field initialisation, so it posts to the looper of the creating thread,
	 * normally the main thread.
	 */
	Handler handlerRain = new Handler();
	/**
	 * Adds flakes every half second; the next run is posted before the check, so removeCallbacks
	 * cancels it once more than 70 flakes are shown.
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
	 * Kept so the share callback can disable the button after a completed share.
	 */
	private TextView up_text;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Built once the host activity exists, since it serves as the dialog's context; getData
		// with a progress dialog relies on this having run.
		proDialog = new ProDialog(getActivity());
	}
	
	/**
	 * Does nothing when the dialog is null or hidden, so result callbacks may always call it.
	 */
	public void proDismiss(){
		if(proDialog != null && proDialog.isShowing()){
			proDialog.dismiss();
		}
	}

	public void getData(RequestBean requestBean){
		// No address or method flag is passed, unlike PostData.
		netTask = new NetTask();
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}
	
	public void getData(RequestBean requestBean,boolean isShowPro){
		if(isShowPro){
			// Shows the dialog directly, not through proShow, so a null dialog is not recreated
			// here.
			proDialog.show();
		}
		netTask = new NetTask();
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}

	/**
	 * 网络请求成功的反馈
	 */
	@Override
	public void netResultSuccess(String result, int code) {	
		// Reply to the share report from showShare, recognised by its request code.
		if(code==Constants.MARK_UP_ACHIEVEMENT_SHARE){  //分享请求成功
			UserShareRspBean m_share=ResultBaseRspBean.fromJson(result, UserShareRspBean.class);
			//更新分享获得的卫豆数
			Constants.m_user_infor.calculateAddWeiDouCount(m_share.getFxwd());
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("分享获得"+m_share.getFxwd()+"卫豆").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}
		else if (result != null && ! TextUtils.isEmpty(result)) {	
			// Reached only for non-empty results; the common reply updates beans, cjklq and
			// experience as in the activity.
			ResultBaseRspBean m_resBaseRspBean = ResultBaseRspBean.fromJson(result, ResultBaseRspBean.class);
			// 本次请求获得的卫豆数
			Constants.m_user_infor.calculateAddWeiDouCount(m_resBaseRspBean.wdsbh);
			Constants.m_user_infor.m_userifor.cjklq=m_resBaseRspBean.cjklq;
			if(Constants.m_user_infor.m_userifor.bbList!=null && Constants.m_user_infor.m_userifor.bbList.size()>0){
				Constants.m_user_infor.calculateAddExperience(Constants.m_user_infor.nowBabyIndex, m_resBaseRspBean.czzbh, m_resBaseRspBean.curSx);
			}
			//当三个字段不都为0时表示需要更新统计信息
			if(!(  (m_resBaseRspBean.pgbsl==0)  &&  (m_resBaseRspBean.tjsl==0)  && (m_resBaseRspBean.ymsl==0)      ) ){
				// The three counts are overwritten together, so pgbsl 0, tjsl 2 and ymsl 0 set the
				// current baby's counts to 0, 2 and 0.
				LoginRspBean.BabyDetails babyDetails = Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex);
				babyDetails.bbpgbsl = m_resBaseRspBean.pgbsl;
				babyDetails.bbtjsl = m_resBaseRspBean.tjsl;
				babyDetails.bbymsl = m_resBaseRspBean.ymsl;
			}
			//证明该次请求是返回升级数据
			if(m_resBaseRspBean.up==1){
				// jb rises by one before the dialog is built, so sharing shows the new level.
				Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb=(Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb)+1;
				View mView=LayoutInflater.from(getActivity()).inflate(R.layout.baby_level_up, null);
				up_text=(TextView) mView.findViewById(R.id.baby_level_up_text);
				LinearLayout ly_content=(LinearLayout) mView.findViewById(R.id.ly_content);
				//加入下雨动画
				flakeView = new FlakeView(getActivity());
				ly_content.addView(flakeView);
				ly_content.setVisibility(View.VISIBLE);
				// A delay of 0 starts the flake loop on the handler's next pass.
				handlerRain.postDelayed(runnableRain, 0);
				
				
				CostomMyDialog myDialog=new CostomMyDialog(getActivity());
				upDialog=myDialog.dialogFunctionOfGuiding(mView);
				up_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//分享
						showShare(Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb);	
					}
				});	
				// Tapping the view closes the level-up dialog if it is still showing.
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
		// Closed at the end here, after the level-up dialog may already be open.
		proDismiss();
	}

	/**
	 * 请求失败时显示错误提示
	 */
	@Override
	public void netResultFailedShow(String result, int code) {
		// TextUtils.isEmpty covers both null and empty results.
		if (!TextUtils.isEmpty(result)) {

			if ("NO_NETWORK".equals(result)) {
				ToastUtil.showToast(getActivity(),R.string.no_network);
			} else {
				BaseRspBean baseRspBean = null;
				try {
					baseRspBean = BaseRspBean.fromJson(result,
							BaseRspBean.class);
				} catch (Exception e) {
					// An unparsable error body shows the no-network message before closing the
					// dialog and returning.
					ToastUtil.showToast(getActivity(),R.string.no_network);
					e.printStackTrace();
					proDismiss();
					return;
				}
				if (baseRspBean != null) {
					// Code 01 starts tokenisInvalid on a new thread and, with no else branch, the
					// server message below is shown as well.
					if (baseRspBean.getcode().equals("01")) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								tokenisInvalid();
							}
						}).start();

					}
					ToastUtil.showToast(getActivity(),baseRspBean.getMessage());
				}
			}
		}
		proDismiss();
	}

	/**
	 * 子类自己不需要提示,请实现此方法
	 */
	@Override
	public void netResultFailedNotShow(String result, int code) {
		
	}

	@Override
	public void onDestroy() {
		// Cancels the stored task and clears its listener before teardown; with no request made,
		// nothing is done.
		if(netTask != null){
			netTask.cancel(true);
			netTask.setNetListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 函数功能：POST请求
	 * */
	public void PostData(RequestBean requestBean){
		// Uses the address from the latest setMethod call and passes true where getData passes
		// nothing.
		netTask = new NetTask(method,true);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}
	
	/**
	 * May show the progress dialog first through proShow, which recreates it if needed.
	 */
	public void PostData(RequestBean requestBean,boolean isShowPro){
		if(isShowPro){
			proShow();
		}
		netTask = new NetTask(method,true);
		netTask.setNetListener(this);
		netTask.execute(requestBean);
	}
	
	/**
	 * Only stores the address for the next PostData call.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	public void proShow(){
		// Recreates the dialog with the host activity if it is missing.
		if(proDialog == null){
			proDialog = new ProDialog(getActivity());
		}
		proDialog.show();
	}
	/*分享*/
	private void showShare(int lvjb){
		
		// ShareSDK is initialised with the host activity before the share panel is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// 标题
		oks.setTitle("卫宝贝");
		// 总的分享文本
		oks.setText("恭喜您的宝贝升级为LV"+lvjb);
		
		// Image and links are fixed; only the text depends on lvjb.
		oks.setImageUrl("http://admin.host.example//html/fxlogo.png");  
		oks.setUrl("http://admin.host.example/html/share/app.html");
		// 标题的网络链接
		oks.setTitleUrl("http://admin.host.example/html/share/app.html");
		// 启动分享GUI
		oks.show(getActivity());
		// 设置分享监听返回的事件
		 oks.setCallback(new PlatformActionListener() {

				// A failed share only writes an empty debug log line.
				@Override
				public void onError(Platform platform, int action, Throwable throwable) {
					// 分享失败的回调
					Log.d("", "");
				}

				// After a completed share the button is disabled and a report with token, user id,
				// baby id, lx 1 and the action as fs is built.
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
					// Overwrites method, so later PostData calls without their own setMethod go to
					// the share address.
					NetCommonFragment.this.setMethod("https://app.host.example/app/users/yhfx");
					// The class name sent is the anonymous listener's; the request code routes the
					// reply to netResultSuccess's share branch.
					NetCommonFragment.this.PostData(new RequestBean(mShareReBean.toJsonString(), this.getClass().getName(),Constants.MARK_UP_ACHIEVEMENT_SHARE),false);
					
				}

				// A cancelled share only logs.
				@Override
				public void onCancel(Platform platform, int action) {
					// 取消
					Log.d("", "");
				}
			});
	}
	
}
