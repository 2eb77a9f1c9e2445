package com.sysalor.cxs.client;

import com.renriza.mobilesdk.LogUtils;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Sets up the JSSE TLS socket factory for https URL connections (used when started by Java Web Start).
 */
public class CXSJsse implements Runnable {

	@Override
	public void run() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (GeneralSecurityException ex) {
			LogUtils.println("CXSJsse: " + ex);
		}
	}
}
