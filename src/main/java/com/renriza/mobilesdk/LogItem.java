package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * POJO that contains logging info.
 * This is a util class that will be serialized for logging activities.
 *
 */
public class LogItem {

    @Expose
    @SerializedName("userAlias")
    private String userAlias;

    @Expose
    @SerializedName("deviceAlias")
    private String deviceAlias;

    @Expose
    @SerializedName("logType")
    private LogType logType;

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("descr")
    private String descr;

    /**
     * data1 and data2 are boxed so that "not set" (null) differs from 0. The setters take int, so
     * once set they cannot be cleared.
     */
    @Expose
    @SerializedName("data1")
    private Integer data1;

    @Expose
    @SerializedName("data2")
    private Integer data2;

    /**
     * The only field with a non-null default, so every item carries a client type unless
     * setClientType overwrites it, including with null.
     */
    @Expose
    @SerializedName("clientType")
    private String clientType = "android";

    @Expose
    @SerializedName("clientAppId")
    private String clientAppId;

    @Expose
    @SerializedName("clientAppName")
    private String clientAppName;

    @Expose
    @SerializedName("clientAppVersion")
    private String clientAppVersion;


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Property Accessors
    /////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Set the login user alias;
     * @param userAlias the user alias
     */
    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    /**
     * Set the device alias
     * @param deviceAlias the device alias
     */
    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    /**
     * Set the log type (e.g. issue, success)
     * @param logType the log type
     */
    public void setLogType(LogType logType) {
        this.logType = logType;
    }

    /**
     * Set the log category
     * @param category the log category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Set the log action (e.g. this was the action the user did when the log item was triggered
     * @param action the action name
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Set log code (e.g. error code)
     * @param code the code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Set log code description
     * @param descr the description
     */
    public void setDescr(String descr) {
        this.descr = descr;
    }

    /**
     * Set extra data 1
     * @param data1 the value for extra data 1
     */
    public void setData1(int data1) {
        this.data1 = data1;
    }

    /**
     * Set extra data 2
     * @param data2 the value for extra data 2
     */
    public void setData2(int data2) {
        this.data2 = data2;
    }

    /**
     * Set the client type
     * @param clientType the data for clientType
     */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    /**
     * set app id
     * @param clientAppId the data for clientAppId
     */
    public void setClientAppId(String clientAppId) {
        this.clientAppId = clientAppId;
    }

    /**
     * Set app name
     * @param clientAppName the data for clientAppName
     */
    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }

    /**
     * Set the client app version
     * @param clientAppVersion the data for clientAppVersion
     */
    public void setClientAppVersion(String clientAppVersion) {
        this.clientAppVersion = clientAppVersion;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Nested types
    /////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * The enum of the logType for each individual log point
     */
    public enum LogType {
        /**
         * Wire names are lowercase, while the constants are uppercase.
         */
        @Expose @SerializedName("issue") ISSUE,
        @Expose @SerializedName("success") SUCCESS,
        @Expose @SerializedName("pay") PAY
    }
}
