package com.melvitia.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** 信任所有证书 */
public class MytmArray implements X509TrustManager {

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[] {};
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}
}
