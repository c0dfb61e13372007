/*
 * The host hands over the assessment and a callback through setHealthAssess before the page is
 * shown. onCreateView renders from that data, and both the visibility hint and the button report
 * back through the same callback. No other state is kept.
 */
package com.melvitia.wbaobei.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyHealthAssessListRspBean;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.listener.OnIntroductionNextStep;
import com.melvitia.wbaobei.util.DateTools;

/**
 * 评测的第一页: 评估表名称, 适用年龄和说明页 (jsdz); "下一步" 进入第一题.
 * 可见时标题设为 "评估说明", 主页据此显示 "记录" 按钮.
 */
public class BriefIntroductionFragment extends BaseHealthAssessFragement {
	private BabyHealthAssessListRspBean.HealthAssess healthAssess;
	private OnIntroductionNextStep onIntroductionNextStep;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bref_introduction, container, false);
		// Without setHealthAssess the bare layout is returned and the button gets no listener.
		if (healthAssess == null) {
			return view;
		}
		((TextView) view.findViewById(R.id.title)).setText(healthAssess.mc);
		((TextView) view.findViewById(R.id.tvContent)).setText("适用年龄: "
				+ DateTools.formatMonthToYear(healthAssess.synld));
		if (!TextUtils.isEmpty(healthAssess.jsdz)) {
			WebView webView = (WebView) view.findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			// Only reached when jsdz is non-empty; a plain WebViewClient keeps link navigation
			// inside this WebView instead of handing it to a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(Constants.PIC_URL + healthAssess.jsdz);
		}
		view.findViewById(R.id.new_step_button).setOnClickListener(this);
		return view;
	}

	public void setHealthAssess(BabyHealthAssessListRspBean.HealthAssess healthAssess,
			OnIntroductionNextStep onIntroductionNextStep) {
		this.healthAssess = healthAssess;
		this.onIntroductionNextStep = onIntroductionNextStep;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Dereferences the callback, so setHealthAssess must run before the pager marks this
			// page visible.
			onIntroductionNextStep.setHeadText(Constants.HEALTHASSESS_INSTRUCTIONS);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_step_button) {
			onIntroductionNextStep.nextSetp();
		}
	}
}
