/*
 * Declares the same nine public fields as AddBabyReBean, in the same order.
 */
package com.melvitia.comm.bean;

public class ChangeBabyReBean extends BaseBean {
	public String token;
	public int
		yhid;
	public int
		bbid;
	public String 
		mc;
	public String 
		csrq;
	public String
		tpdz;	
	public int
		xb;
	public String 
		txtpm;
	public String
		bjh;

}
