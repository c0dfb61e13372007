/*
 * Exposes blid only through geblid, and this class has no setter for it.
 */
package com.melvitia.comm.bean;

/**
 * 添加宝宝就诊记录返回参数
 * 
 */
public class AddBabyMedicalRecordRspBean extends BaseRspBean {

	private int blid;
	public int geblid(){
		return  blid;
	}
	
}
