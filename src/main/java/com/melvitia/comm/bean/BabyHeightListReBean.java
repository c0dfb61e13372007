/*
 * Holds two public ints and a token string, with no methods.
 */
package com.melvitia.comm.bean;

public class BabyHeightListReBean  extends BaseBean {
	public int 
		yhid,bbid;
	
	public String 
		token;
}
