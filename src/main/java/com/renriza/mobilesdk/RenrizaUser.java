package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Properties;

public class RenrizaUser {
    
    @Expose
    @SerializedName(User.KEY_ID)
    private String userId;

    @Expose
    @SerializedName(User.KEY_ALIAS)
    private String alias;

    private String username;
    private String password;
    @Expose
    @SerializedName(User.KEY_DISPLAYNAME)
    private String displayName;
    @Expose
    @SerializedName(User.KEY_EMAIL)
    private String email;
    private String category;

    /**
     * A null Properties leaves every field null. A missing key also gives null for that field. The
     * keys come from the User constants.
     */
    RenrizaUser(Properties userProps) {
        if (userProps != null) {
            userId = userProps.getProperty(User.KEY_ID);
            alias = userProps.getProperty(User.KEY_ALIAS);
            username = userProps.getProperty(User.KEY_USERNAME);
            password = userProps.getProperty(User.KEY_PASSWORD);
            displayName = userProps.getProperty(User.KEY_DISPLAYNAME);
            email = userProps.getProperty(User.KEY_EMAIL);
            category = userProps.getProperty(User.KEY_CATEGORY);
        }
    }

    /**
     * Get the userId of the user
     * 
     * @return the userId of the user
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Get the username of the user
     * 
     * @return the username of the user
     */
    public String getUsername() {
        return username;
    }

    /**
     * Get the displayname of the user
     * 
     * @return the displayname of the user
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get the email of the user
     * 
     * @return the email of the user
     */
    public String getEmail() {
        return email;
    }

    /**
     * Set the email of the user
     * 
     * @param email
     *            the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Get the category of the user
     * 
     * @return the category of the user
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get the alias of the user
     * 
     * @return the alias of the user
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Package-private, so the alias can only be changed from inside the SDK.
     */
    void setAlias(String alias) {
        this.alias = alias;
    }

}
