// Stand-in for the old Alibaba OSS SDK's OSSException: a failed object operation.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
