/*
 * Keeps token, yhid and blid private, exposed only through lowercase get/set pairs that store
 * values without any checks.
 */
package com.melvitia.comm.bean;

/**
 * 删除就诊记录请求参数
 * 
 */
public class DelblReqBean extends BaseBean {

	private String
		token;
	private int
		yhid, blid;

	public int getblid() {
		return blid;
	}

	public void setblid(int blid) {
		this.blid = blid;
	}

	public int getyhid() {
		return yhid;
	}

	public void setyhid(int yhid) {
		this.yhid = yhid;
	}

	public void settoken(String token) {
		this.token = token;
	}

	public String gettoken() {
		return token;
	}
}
