/*
 * dxid is private and getid is the only way to read it; this class has no setter.
 */
package com.melvitia.comm.bean;

/**
 * 获取短信验证码返回参数
 */
public class GetverifiCodeRspBean extends BaseRspBean {

	private String dxid;

	public String getid() {
		return dxid;
	}
}
