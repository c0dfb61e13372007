/*
 * A plain class that does not extend BaseBean; its boxed Integer fields can be null, unlike the
 * float jg.
 */
package com.melvitia.comm.bean;

public class GiftExchangeDeails {
	public Integer lpid;
	public String lpm;
	public Integer lphdzbid;

	public float jg;
	public Integer wd;
	public Integer ydsl;
	public Integer zsl;
	public String tpdz;

	public boolean isCheck = false;

}
