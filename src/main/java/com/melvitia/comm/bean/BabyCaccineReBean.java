/*
 * Holds two public ints, yhid and bbid, and a token string, with no methods.
 */
package com.melvitia.comm.bean;

public class BabyCaccineReBean  extends BaseBean {
	
	public int
	 yhid,bbid;
	
	public String 
		token;

}
