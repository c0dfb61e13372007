/*
 * Wraps a caller's layout in a guide dialog and runs a bobbing arrow animation.
 * dialogFunctionOfGuiding shows the dialog first and then stretches its window to the screen size
 * held in com.melvitia.comm.Constants. That screen data must therefore be filled in before the
 * call.
 */
package com.melvitia.wbaobei.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.melvitia.comm.Constants;
import com.melvitia.wbaobei.R;

/*自定义Dialog，父类（activity）把需要Dialog的界面控件Layout交给Dialog，然后在Dialog里去设置Dialog状态
 * 并把该Dialog返回给父Activity
 */
public class CostomMyDialog {
	private Activity mActivity;

	public CostomMyDialog(Activity activity) {
		this.mActivity = activity;
	}

	// 自定义dialog
	public Dialog dialogFunctionOfGuiding(View view) {
		Dialog loadingDialog = new Dialog(
				mActivity, R.style.function_guide_processDialog);
		// The dialog can be closed with back or by an outside touch.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(view);
		loadingDialog.show();
		// This runs after show(); the new width and height are pushed to the already shown window
		// through setAttributes.
		processDialogset(loadingDialog);// 进度对话窗口的设置

		return loadingDialog;

	}

	public TranslateAnimation startAnimation(ImageView guide_fragment1_arrows) {// 箭头动画
		// Moves the view 15 px down from where it is and back again. REVERSE mode with
		// Integer.MAX_VALUE repeats keeps it bobbing every 500 ms each way, so callers keep the
		// returned animation to cancel it.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				0.0f, 0.0f, 0.0f, 15.0f);
		mTranslateAnimation.setDuration(500); // 设置持续时间为500ms
		mTranslateAnimation.setRepeatCount(Integer.MAX_VALUE);
		mTranslateAnimation.setRepeatMode(Animation.REVERSE);
		guide_fragment1_arrows.startAnimation(mTranslateAnimation);
		return mTranslateAnimation;
	}

	// 设置进度对话窗口的大小
	private void processDialogset(Dialog process_dialog) {
		WindowManager windowManager = mActivity.getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = process_dialog.getWindow()
				.getAttributes();
		// Both sizes come from the shared display metrics, so the dialog covers the whole screen.
		lp.width = Constants.m_user_infor.dm.widthPixels ;// 窗口达到屏幕的大小
		lp.height = Constants.m_user_infor.dm.heightPixels ;
		process_dialog.getWindow().setAttributes(lp);

	}
}
