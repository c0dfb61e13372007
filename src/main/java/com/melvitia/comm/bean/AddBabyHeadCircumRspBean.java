/*
 * Holds the same five fields as AddBabyHeadCircumReBean, declared in a different order with token
 * last.
 */
package com.melvitia.comm.bean;

/**
 * 增加宝宝头围参数
 * 
 */
public class AddBabyHeadCircumRspBean extends BaseRspBean {
	public int yhid;
	public int bbid;
	public String tw;
	public String clrq;
	public String token;
}
