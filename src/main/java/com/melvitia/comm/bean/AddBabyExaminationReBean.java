/*
 * Bundles seven public fields, three String and four int, with no methods or checks.
 */
package com.melvitia.comm.bean;

/**
 * 提交方案
 * 
 */
public class AddBabyExaminationReBean extends BaseBean {

	public String token;
	public int yhid;
	public int bbid;
	public int tjid;
	public int tj;
	public String txsj;
	public String tjrq;
}
