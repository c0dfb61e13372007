/*
 * Holds eight public fields, four int and four String, with no methods.
 */
package com.melvitia.comm.bean;

/**
 * 宝宝疫苗
 * 
 */
public class AddBabyVaccineReBean extends BaseBean {
	public String token;
	public int yhid;
	public int bbid;
	public int ymid;
	public String txsj;
	public String jzrq;
	public int jz;
	public String txnr;
}
