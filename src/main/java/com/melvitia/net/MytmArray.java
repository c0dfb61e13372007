/*
 * X509 trust manager that forwards each check to the platform's default trust manager, built once
 * per instance from the default algorithm and the system key store.
 */
package com.melvitia.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** 按系统信任的证书校验 */
public class MytmArray implements X509TrustManager {

	private final X509TrustManager system = systemTrustManager();

	private static X509TrustManager systemTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's installed CA certificates; the
			// first manager returned is taken as the X509 one.
			factory.init((KeyStore) null);
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			// Lookup failures become unchecked, so constructing this class fails rather than
			// leaving a null delegate.
			throw new IllegalStateException(e);
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return system.getAcceptedIssuers();
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		system.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		system.checkServerTrusted(chain, authType);
	}
}
