/*
 * Uses the same style and layout as LoadingDialog, so the two dialogs differ only by class.
 */
package com.melvitia.wbaobei.custom;

import android.app.Dialog;
import android.content.Context;

import com.melvitia.wbaobei.R;

/**
 * 网络请求时显示的进度对话框，外观同LoadingDialog，点击外部不关闭。
 */
public class ProDialog extends Dialog {

	public ProDialog(Context context) {
		super(context, R.style.proDialogStyle);
		setContentView(R.layout.activity_custom_loding_dialog_layout);
		setCanceledOnTouchOutside(false);
	}
}
