/*
 * Holds a token plus bbid and yhid, which are declared together as public ints.
 */
package com.melvitia.comm.bean;

public class BabyALLNowReBean extends BaseBean {

	public String
		token;
	
	public int
		bbid, yhid;
	
}
