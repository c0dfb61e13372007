/*
 * Holds nine public fields, six String and three int, which callers set directly.
 */
package com.melvitia.comm.bean;

/**
 * 添加宝宝请求参数
 * 
 */
public class AddBabyReBean extends BaseBean {
	public String token;
	public int yhid;
	public int bbid;
	public String mc;
	public String csrq;
	public String tpdz;
	public int xb;
	public String txtpm;
	public String bjh;
}
