package com.sysalor.cxs.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain that the system trust store accepts and whose certificate names the
 * host the socket was opened to (the socket itself does no host name check).
 */
public class SslTrustManager implements X509TrustManager {

	private final String host;
	private final X509TrustManager systemTrust;

	public SslTrustManager(String host) {
		this.host = host.toLowerCase(Locale.US);
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			systemTrust = found;
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException("no system trust manager", ex);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		systemTrust.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		systemTrust.checkServerTrusted(chain, authType);
		if (!matchesHost(chain[0]))
			throw new CertificateException("certificate does not match host " + host);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return systemTrust.getAcceptedIssuers();
	}

	/** Subject alternative names (DNS or IP) if present, else the subject's CN. */
	private boolean matchesHost(X509Certificate cert) throws CertificateException {
		Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
		if (altNames != null && !altNames.isEmpty()) {
			for (List<?> entry : altNames) {
				int type = (Integer) entry.get(0);
				if ((type == 2 || type == 7) && matchesName(String.valueOf(entry.get(1))))
					return true;
			}
			return false;
		}
		for (String part : cert.getSubjectX500Principal().getName().split(",")) {
			if (part.trim().startsWith("CN="))
				return matchesName(part.trim().substring(3));
		}
		return false;
	}

	/** Exact match, or a "*.example.com" wildcard covering exactly one leftmost label. */
	private boolean matchesName(String name) {
		name = name.toLowerCase(Locale.US);
		if (name.startsWith("*.")) {
			String suffix = name.substring(1);
			return host.endsWith(suffix) && host.indexOf('.') == host.length() - suffix.length();
		}
		return host.equals(name);
	}
}
