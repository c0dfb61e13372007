/*
 * Sets the style, the shared loading layout and touch-outside behaviour in the constructor, so
 * each instance looks and behaves the same.
 */
package com.melvitia.wbaobei.custom;

import android.app.Dialog;
import android.content.Context;

import com.melvitia.wbaobei.R;

/**
 * 加载中对话框：转圈和“加载中...”文字，点击外部不关闭，由调用方dismiss。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.proDialogStyle);
		setContentView(R.layout.activity_custom_loding_dialog_layout);
		setCanceledOnTouchOutside(false);
	}
}
