/*
 * Holds token and a boxed Integer yhid, which may be null.
 */
package com.melvitia.comm.bean;

/**
 * 勋章
 * */
public class GloryWall_MedalReBean extends BaseBean {
	public String token;
	public Integer yhid;
}
