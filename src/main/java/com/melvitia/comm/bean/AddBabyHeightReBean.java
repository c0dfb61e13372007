/*
 * Holds five public fields; sg and clrq are Strings that this class never parses or checks.
 */
package com.melvitia.comm.bean;

/**
 * 增加宝宝身高参数
 * 
 */
public class AddBabyHeightReBean extends BaseBean {
	public String token;
	public int yhid;
	public int bbid;
	public String sg;
	public String clrq;
}
