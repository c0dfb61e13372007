/*
 * Holds a token string plus bbid and yhid ints, all public, with no methods.
 */
package com.melvitia.comm.bean;

public class BabyExaminationReBean  extends BaseBean {
	public String
		token;
	public int
		bbid,yhid;
}
