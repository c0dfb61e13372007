/*
 * Holds the Strings token and kh around two public ints, yhid and bbid.
 */
package com.melvitia.comm.bean;

public class ExchangeCodeSendReBean extends BaseBean {
	public String
		token;
	public int
		yhid,
		bbid;
	public String
		kh;
}
