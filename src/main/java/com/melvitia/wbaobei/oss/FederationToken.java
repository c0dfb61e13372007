/*
 * Holds temporary access credentials and turns the given lifetime into an absolute expiry when
 * built.
 */
package com.melvitia.wbaobei.oss;

/**
 * STS临时授权, 过期时间为UTC秒数
 */
public class FederationToken {
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private long expiration;

	public FederationToken(String accessKeyId, String accessKeySecret,
			String securityToken, int expireSeconds) {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.securityToken = securityToken;
		// The expiry is absolute Unix seconds: now in seconds plus the lifetime. For example,
		// 1,000,000 now plus 3600 gives 1,003,600.
		this.expiration = System.currentTimeMillis() / 1000 + expireSeconds;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public long getExpiration() {
		return expiration;
	}
}
