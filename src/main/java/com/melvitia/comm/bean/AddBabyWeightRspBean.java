/*
 * Repeats the five fields of AddBabyWeightReBean, with token moved last.
 */
package com.melvitia.comm.bean;

/**
 * 增加宝宝体重参数
 * 
 */
public class AddBabyWeightRspBean extends BaseRspBean {

	public int yhid;
	public int bbid;
	public String tz;
	public String clrq;
	public String token;
}
