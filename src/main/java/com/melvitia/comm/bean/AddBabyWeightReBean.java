/*
 * Holds five public fields; tz and clrq are Strings, so nothing here parses them.
 */
package com.melvitia.comm.bean;

/**
 * 增加宝宝体重参数
 * 
 */
public class AddBabyWeightReBean extends BaseBean {
	public String token;
	public int yhid;
	public int bbid;
	public String tz;
	public String clrq;
}
