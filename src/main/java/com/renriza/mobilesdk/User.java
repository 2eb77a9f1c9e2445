package com.renriza.mobilesdk;

/**
 * The KEY constants are the property names RenrizaUser reads. The display name comes from
 * "fullName", and KEY_ID also names the JSON field for the user ID.
 */
public interface User {
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_DISPLAYNAME = "fullName";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ID = "id";
    public static final String KEY_ALIAS = "alias";

    /**
     * Get the username of the user
     * 
     * @return the username of the user
     */
    String getUsername();

    /**
     * Get the user's password
     * 
     * @return the user's password
     */
    String getPassword();

    /**
     * Get the displayname of the user
     * 
     * @return the displayname of the user
     */
    String getDisplayName();

    /**
     * Get the email of the user
     * 
     * @return the email of the user
     */
    String getEmail();

    /**
     * Get the userId of the user
     * 
     * @return the userId of the user
     */
    String getUserId();
}
