/*
 * Keeps token, ymm, xmm and yhid private, and each one is reachable through a lowercase get/set
 * pair.
 */
package com.melvitia.comm.bean;

/**
 * 修改密码请求 bean
 */
public class ChangePasswordReqBean extends BaseBean {

	private String token;
	private String ymm;
	private String xmm;
	private int yhid;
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
	
	public String getymm() {
		return ymm;
	}

	public void setymm(String ymm) {
		// Stores the value unchanged; this setter does no trimming, validation or hashing.
		this.ymm = ymm  ;
	}

	public String getxmm() {
		return xmm;
	}

	public void setxmm(String xmm) {
		this.xmm = xmm;
	}
}
