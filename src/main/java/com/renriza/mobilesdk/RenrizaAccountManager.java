package com.renriza.mobilesdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renriza.util.RenrizaEncryptor;

/**
 * Singleton for managing accounts and preference storage.
 */
public class RenrizaAccountManager {
	private static RenrizaAccountManager instance;

	/**
	 * Initialize the app's AccountManager
	 * 
	 * @param seedVector
	 *            A string used during encryption/decryption of the
	 *            username and password
	 */
	public static void init(String seedVector) {
		// Each call replaces the instance and its encryptor. getInstance returns null until init
		// has run once.
		instance = new RenrizaAccountManager(seedVector);
	}

	/**
	 * Retrieve the AccountManager instance for the app
	 * @return The AccountManager instance
	 */
	public static RenrizaAccountManager getInstance() {
		return instance;
	}

	private RenrizaEncryptor encryptor;

	private RenrizaAccountManager(String seedVector) {
		encryptor = new RenrizaEncryptor(seedVector);
	}

	/**
	 * Retrieve the decrypted username of the stored account.
	 * 
	 * @return The username for the account or NULL if the SDK has no app
	 *         context. An empty string will be returned if no username is
	 *         stored or the username could not be decrypted.
	 */
	public String getUsername() {
		// With no app context this returns null. With a context, a missing key or any failure,
		// including a failed decrypt, gives an empty string.
		if (SdkConfig.getAppContext() == null) {
			return null;
		}

		String uname = "";
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
			// The key "uname" must match the key used by saveAccount and clearAccount.
			if (prefs.contains("uname")) {
				String enc = prefs.getString("uname", "");
				uname = encryptor.decrypt(enc);
			}
		} catch (Exception ex) {
		}

		return uname;
	}

	/**
	 * Retrieve the decrypted password of the stored account.
	 * 
	 * @return The password for the account or NULL if the SDK has no app
	 *         context. An empty string will be returned if no password is
	 *         stored or the password could not be decrypted.
	 */
	public String getPassword() {
		if (SdkConfig.getAppContext() == null) {
			return null;
		}

		String pwd = "";
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
			// The key "pwd" must match the key used by saveAccount and clearAccount.
			if (prefs.contains("pwd")) {
				String enc = prefs.getString("pwd", "");
				pwd = encryptor.decrypt(enc);
			}
		} catch (Exception ex) {
		}

		return pwd;
	}

	/**
	 * Save the account credentials encrypted. Nothing is saved if the SDK has
	 * no app context or the username is null.
	 * 
	 * @param uname
	 *            The username of the account to save
	 * @param pwd
	 *            The password
	 */
	public void saveAccount(String uname, String pwd) {
		if (SdkConfig.getAppContext() == null || uname == null) {
			return;
		}

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("uname", encryptor.encrypt(uname));
			// A null password leaves any earlier stored password in place, while the username is
			// still overwritten.
			if (pwd != null) {
				editor.putString("pwd", encryptor.encrypt(pwd));
			}
			// commit writes synchronously. Failures here are only printed, and the caller is never
			// told.
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clear the account information from preferences.
	 */
	public void clearAccount() {
		if (SdkConfig.getAppContext() == null) {
			return;
		}

		// Unlike the getters, this has no try/catch, so a preferences failure reaches the caller.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("uname");
		editor.remove("pwd");
		editor.commit();
	}

	/**
	 * Retrieve the RenrizaEncryptor used for encrypting/decrypting references
	 * stored in preferences.
	 * 
	 * @return The RenrizaEncryptor used by the Account Manager.
	 */
	public RenrizaEncryptor getEncryptor() {
		return encryptor;
	}
}
