/*
 * Keeps one process-wide account manager that ties login and logout on the ConnectionManager to
 * the signed-in user record and to REST account requests. init must run before getInstance returns
 * anything other than null, and the constructor also initializes ConnectionManager. Signup,
 * password and username recovery, password change and code grant each take a fresh id from
 * newRequestId and hand off to AccountRequests, which reports through the listener passed in.
 * Logout signs out, notifies one listener, then clears the device cache, current user, friends and
 * server state.
 */
package com.renriza.mobilesdk;

import com.renriza.im.ConnectionManager;
import com.renriza.im.ServerManager;

import java.util.Properties;

public class AuthenticationManager extends RequestStateStore {

	private static AuthenticationManager instance;

	private RenrizaUser currentUser;
	private OnLogoutFinishedListener logoutListener;
	private ConnectionChangeListener connectionChangeListener;
	private ReconnectionListener reconnectionListener;
	private AccountRequests accountRequests;
			
	public static void init() {
		// Later calls keep the first instance, so the constructor's ConnectionManager.init runs
		// once through this path.
		if (instance==null) {
			instance = new AuthenticationManager();
		}
	}
	
	public static AuthenticationManager getInstance() {
		return instance;
	}
	
	private AuthenticationManager() {
		// A user with no profile data stands for the signed-out state; resetCurrentUser restores
		// the same form.
		currentUser = new RenrizaUser(null);
		accountRequests = new AccountRequests();
		ConnectionManager.init();
	}
	
	public void login(String brokerServerUrl, String username, String password, OnLoginFinishedListener listener) {
		// If ConnectionManager was never initialized, the call does nothing and the listener is
		// never invoked.
		if (ConnectionManager.getInstance() != null) {
			ConnectionManager.getInstance().signIn(brokerServerUrl, username, password, listener);
		}
	}

	public void setLogoutListener(OnLogoutFinishedListener listener) {
		logoutListener = listener;
	}
	
	public void setConnectionChangeListener(ConnectionChangeListener listener) {
		connectionChangeListener = listener;
	}
	
	public ConnectionChangeListener getConnectionChangeListener() {
		return connectionChangeListener;
	}
	
	public void setReconnectionListener(ReconnectionListener listener) {
		reconnectionListener = listener;
	}
	
	public void logout() {
		logout(null);
	}
	
	public void logout(OnLogoutFinishedListener listener) {
		logout(listener, LogoutReason.NORMAL);
	}
	
	public void logout(OnLogoutFinishedListener listener, LogoutReason logoutReason) {
		if (ConnectionManager.getInstance() != null) {
			ConnectionManager.getInstance().signOut();
			// Only one listener is told, and the one passed in wins over the stored one. It runs
			// before the cleanup below, so getCurrentUser still returns the old user inside the
			// callback.
			if (listener!=null) {
				listener.onLogoutSucceeded(logoutReason);
			} else if (logoutListener!=null) {
				logoutListener.onLogoutSucceeded(logoutReason);
			}
			// reset current user
			try {
				DevicesManager.getInstance().clearCache();
				resetCurrentUser();
				FriendsManager.getInstance().clear();
				ServerManager.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void signup(String brokerUrl, String username, String password, String email, Properties contactInfo, OnSignupFinishedListener listener) {
		// A non-empty URL replaces the default base URL for all later REST calls. Null or empty
		// keeps the current one, which is what the overload without a URL relies on.
		if (brokerUrl!=null && brokerUrl.length()>0) {
			RestApi.setDefaultBaseUrl(brokerUrl);
		}
		String requestId = newRequestId();
		accountRequests.signup(requestId, username, password, email, contactInfo, listener);
	}
	
	public void signup(String username, String password, String email, Properties contactInfo, OnSignupFinishedListener listener) {
			signup(null, username, password, email, contactInfo, listener);		
	}
	
	public void initiateForgotPassword(String brokerUrl, String username, String email, ForgotPasswordListener listener) {
		if (brokerUrl!=null && brokerUrl.length()>0) {
			RestApi.setDefaultBaseUrl(brokerUrl);
		}
		String requestId = newRequestId();
		accountRequests.initiateForgotPassword(requestId, username, email, listener);
	}

	public void initiateForgotPassword(String username, String email, ForgotPasswordListener listener) {
		initiateForgotPassword(null, username, email, listener);
	}
	
	public void initiateForgotUsername(String brokerUrl, String email, ForgotUsernameListener listener) {
		if (brokerUrl!=null && brokerUrl.length()>0) {
			RestApi.setDefaultBaseUrl(brokerUrl);
		}
		String requestId = newRequestId();
		accountRequests.initiateForgotUsername(requestId, email, listener);
	}
	
	public void initiateForgotUsername(String email, ForgotUsernameListener listener) {
		initiateForgotUsername(null, email, listener);
	}
	
	public void changePassword(String oldPassword, String newPassword, ChangePasswordListener listener) {
		String requestId = newRequestId();
		accountRequests.changePassword(requestId, oldPassword, newPassword, listener);
	}
	
	public void codeGrant(String clientId, String responseType, String redirectUri, CodeGrantListener listener) {
		String requestId = newRequestId();
		accountRequests.codeGrant(requestId, clientId, responseType, redirectUri, listener);
	}
	
	public boolean isLoggedIn() {
		// Without an initialized ConnectionManager nobody can be logged in, so this reports false.
		if (ConnectionManager.getInstance() == null )
			return false;
		else
			return ConnectionManager.getInstance().isConnected();
	}
	
	public RenrizaUser getCurrentUser() {
		return currentUser;
	}
	
	/**
	 * Package-private, so only SDK code can swap the user; parseCurrentUser goes through here.
	 */
	void setCurrentUser(RenrizaUser user) {
		currentUser = user;
	}
	
	public void parseCurrentUser(String username, String password, String alias, String fullName) {
		// Every argument must be non-null, because Properties, like Hashtable, rejects null values
		// with a NullPointerException.
		Properties profileData = new Properties();
		profileData.setProperty("username", username);
		profileData.setProperty("password", password);
		profileData.setProperty("alias", alias);
		profileData.setProperty("fullName", fullName);
		setCurrentUser(new RenrizaUser(profileData));
	}
		
	private void resetCurrentUser() {
		currentUser = new RenrizaUser(null);
	}
	
	public interface OnLoginFinishedListener extends ApiListener {
		public void onLoginSucceeded();
		public void onLoginFailed(int code);
	}
	
	public interface OnSignupFinishedListener extends ApiListener {
		public void onSignupSucceeded();
		public void onSignupFailed(int errorCode, ErrorResponse response);
	}
	
	public interface OnLogoutFinishedListener extends ApiListener {
		public void onLogoutSucceeded(LogoutReason reason);
		public void onLogoutFailed();
		public void onLogoutFailed(LogoutFailureReason reason);
	}
	
	public interface ForgotPasswordListener extends ApiListener {
		public void onInitiationSucceeded();
		public void onInitiationFailed();
	}
	
	public interface ForgotUsernameListener extends ApiListener {
		public void onInitiateForgotUsernameSucceeded();
		public void onInitiateForgotUsernameFailed();
	}
	
	public interface ChangePasswordListener extends ApiListener {
		public void onChangePasswordSucceeded();
		public void onChangePasswordFailed(int errorCode, ErrorResponse error);
	}
	
	public interface CodeGrantListener extends ApiListener {	
		public void onCodeGrantSucceeded(String codeGrant);
		public void onCodeGrantFailed(int errorCode);
	}
	
	/**
	 * Held in a single field: setting a new one replaces the old, and getConnectionChangeListener
	 * returns whatever is set, or null.
	 */
	public interface ConnectionChangeListener {
		public void onConnectionLost();
		public void onReconnected();
		public void onReconnectionFailed(int errorCode);
	}
	
	public interface ReconnectionListener {
		public void onReconnectionSucceeded();
		public void onReconnectionFailed();
	}
	
	public enum LogoutFailureReason {
		UNKNOWN,
		INVALID_REQUEST,
		TIMEOUT,
	}
	
	/**
	 * The one-argument and no-argument logout overloads report NORMAL.
	 */
	public enum LogoutReason {
		UNKNOWN,
		NORMAL,
		KICK_OUT,
		CONNECTION_LOST,
		CUSTOM1,
	}
		
}
