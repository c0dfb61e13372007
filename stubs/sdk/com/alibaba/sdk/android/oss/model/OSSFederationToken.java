// Stand-in for the old Alibaba OSS SDK's OSSFederationToken: an STS key pair, token and expiry.
package com.alibaba.sdk.android.oss.model;

public class OSSFederationToken {
	private final String accessKeyId;
	private final String accessKeySecret;
	private final String securityToken;
	private final long expiration;

	public OSSFederationToken(String accessKeyId, String accessKeySecret, String securityToken, long expiration) {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.securityToken = securityToken;
		this.expiration = expiration;
	}
}
