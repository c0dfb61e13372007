/*
 * Declares callbacks for a stepped flow: nextSetp, gotoSetp with a step number, endSetp and
 * clickItme with a HealthAssessDetailedRsp, plus header text from a resource id or a string.
 */
package com.melvitia.wbaobei.listener;

import com.melvitia.comm.bean.HealthAssessDetailedListRspBean;

public interface OnIntroductionNextStep {
	public void nextSetp();
	public void endSetp(HealthAssessDetailedListRspBean.HealthAssessDetailedRsp bean);

	public void setHeadText(int resid);

	public void setHeadText(String text);
	
	public void gotoSetp(int step);
	public void clickItme(HealthAssessDetailedListRspBean.HealthAssessDetailedRsp bean,int position);
}
