/*
 * A confirm/cancel dialog that passes each button and the back key on to a callback. The callback
 * must be set before any of them is used, because none of the calls check for null.
 */
package com.melvitia.wbaobei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvitia.wbaobei.R;

/**
 * 确认/取消对话框, 返回键由回调决定是否关闭
 */
public class ExitDialog extends Dialog implements View.OnClickListener {
	private Dialogcallback dialogcallback;
	private TextView tvContent;

	public ExitDialog(Context context) {
		super(context, R.style.exitAnimDialog);
		setContentView(R.layout.exit);
		setCanceledOnTouchOutside(false);
		tvContent = (TextView) findViewById(R.id.tvContent);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	public interface Dialogcallback {
		boolean exitActivity();

		void btnConfirm();

		void btnCancel();
	}

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	@Override
	public void onBackPressed() {
		// Back closes the dialog only when exitActivity returns true. Otherwise it stays open.
		if (dialogcallback.exitActivity()) {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// For either button the dialog closes first, and only then does the matching callback run.
		dismiss();
		switch (v.getId()) {
		case R.id.btnConfirm:
			dialogcallback.btnConfirm();
			break;
		case R.id.btnCancel:
			dialogcallback.btnCancel();
			break;
		}
	}
}
