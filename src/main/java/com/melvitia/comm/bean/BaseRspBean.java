/*
 * Response envelope that Gson fills; callers branch on the first character of the public code
 * field.
 */
package com.melvitia.comm.bean;

/**
 * 返回数据基类：code 首字符 1—通过，0、9、x—错误，"01"—token失效
 */
public class BaseRspBean extends BaseBean {

	public String code;
	protected String message;

	public String getcode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
