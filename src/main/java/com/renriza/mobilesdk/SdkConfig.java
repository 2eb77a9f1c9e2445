package com.renriza.mobilesdk;

import android.content.Context;

public class SdkConfig {
	/**
	 * Signals that the SDK was not configured properly and thus may not work.
	 *
	 */
	public static class InvalidConfigException extends Exception {
		private static final long serialVersionUID = -4694259157256480032L;
		
		InvalidConfigException(String detailMessage) {
			super(detailMessage);
		}
		
		InvalidConfigException() {
			this("Example library was not configured correctly.");
		}
	}
	
	// SDK configuration parameters
	private static Context appContext = null;
	private static String partnerId = null;
	private static String languageId = null;
	
	/**
	 * Initialize the SDK with the App Context and SDK Configuration parameters. 
	 * @param context The application context
	 * @param partnerId The partner identifier
	 * @param langCode The language code
	 * @throws InvalidConfigException Thrown if any of the parameters is null
	 */
	public static void prepareSdk(Context context, String partnerId, String langCode) throws InvalidConfigException {
		// All three arguments are required. A null in any of them throws before anything is
		// assigned, so an earlier configuration stays in place.
		if (context == null || partnerId == null || langCode == null) {
			throw new InvalidConfigException();
		}

		// Only the application context is kept, so an Activity passed in is not held by this
		// static field for the life of the process.
		SdkConfig.appContext = context.getApplicationContext();
		SdkConfig.partnerId = partnerId;
		SdkConfig.languageId = langCode;
	}

	/**
	 * Set REST API base URL
	 */
	public static void setRestApiBaseUrl(String baseUrl){
		// The base URL is held by RestApi, not here. getRestApiBaseUrl reads it back from there.
		RestApi.setDefaultBaseUrl(baseUrl);
	}

	/**
	 * Retrieve the App Context
	 * @return The app context
	 */
	public static Context getAppContext(){ return appContext; }

	/**
	 * Retrieve the partner identifier
	 * @return The partner identifier
	 */
	public static String getPartnerId(){
		return partnerId;
	}
	
	/**
	 * Retrieve the language code
	 * @return The language code
	 */
	public static String getLanguageId(){
		return languageId;
	}
	/**
	 * Retrieve REST API BASE URL
	 * @return Base URL
	 */
	public static String getRestApiBaseUrl() {
		return RestApi.getBaseUrl();
	}
}
