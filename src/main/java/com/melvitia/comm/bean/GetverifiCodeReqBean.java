/*
 * Keeps sjh and cpuid private behind accessors that store and return values unchanged.
 */
package com.melvitia.comm.bean;

/**
 * 短信验证请求参数
 */
public class GetverifiCodeReqBean extends BaseBean {
	private String sjh;
	private String cpuid;

	/**
	 * Reads sjh; this accessor pair is named PhoneNumber even though the field is sjh.
	 */
	public String getPhoneNumber() {
		return sjh;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.sjh = phoneNumber;
	}

	public String getcpuid() {
		return cpuid;
	}

	public void setcpuid(String cpuid) {
		this.cpuid = cpuid;
	}
}
