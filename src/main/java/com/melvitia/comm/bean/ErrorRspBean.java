/*
 * message is protected and only read here, through getmessage, because this class has no setter
 * for it.
 */
package com.melvitia.comm.bean;

public class ErrorRspBean extends BaseRspBean {

	protected String
		message;

	public String getmessage() {
		return message;
	}
}
