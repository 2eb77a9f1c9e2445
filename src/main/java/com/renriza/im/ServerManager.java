/*
 * Holds process-wide service URL templates, a session id and a media connection log timeout in one
 * static instance, which is reached only through static methods. Defaults come from the field
 * initializers. parseServerProperties overrides only the keys that are present, and the setters
 * replace single values. reset swaps in a fresh instance, which brings back every default and an
 * empty session id. The templates carry {{name}} placeholders that replaceArgWithValue fills one
 * at a time, and truncateUrl cuts a URL down to its part before the query.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

import java.util.Properties;

public class ServerManager {
    /**
     * Created eagerly; every static accessor reads this field at call time, so after reset all
     * getters return the defaults again.
     */
    private static ServerManager instance = new ServerManager();

    /**
     * Stays empty unless the properties supply it; there is no setter, so parseServerProperties is
     * the only way to change it.
     */
    private String restAPIBaseUrl = "";
    /**
     * Templates use {{name}} placeholders, which are filled by replaceArgWithValue.
     */
    private String eventServerUrl = "http://www.camservice.example/cxs/mobile/clips/auth?token={{token}}&devid={{devId}}&eventid={{eventId}}";
    private String firmwareUpdateServerUrl = "https://www.camservice.example/cxs/rest/firmware/html?token={{token}}&lang={{lang}}&devId={{devId}}&curVersion={{currFirmwareVersion}}&systemModel={{systemModel}}&sid={{sid}}&partnerId={{partnerId}}";
    private String legalEulaUrl = "http://portal.camvendor.example/eula_{{lang}}.html";
    private String legalTosUrl = "http://portal.camvendor.example/terms.html";
    private String premiumServiceInfoRequestUrl = "http://www.google.com/";
    private String premiumServiceProductListUrl = "https://store.camvendor.example/cxs/rest/premium/products?sid={{sid}}&partnerId={{partnerId}}&devId={{devId}}&platform={{platform}}&platformAppId={{platformAppId}}&discountCode={{discountCode}}";
    private String premiumServiceRegistrationUrl = "https://www.camservice.example/payment/order_sub_inapp.php?token={{token}}&login={{username}}&devid={{devId}}&invoice={{transId}}&payment_status=Completed&payment_type={{planType}}";
    private String userRegistrationUrl = "https://www.camservice.example/cxs/iregister.do?from=register&action=submit&token=&state=clean&cn={{username}}&login={{username}}&passwd={{password}}&email={{email}}";
    private String forgotPasswordUrl = "http://portal.camvendor.example/resetpasswd.html?lang={{lang}}";
    private String passwordResetUrl = "http://portal.camvendor.example/logintoresetpasswd.html?lang={{lang}}";
    private String inviteFriendUrl = "http://portal.camvendor.example?lang={{lang}}";
    private String helpUrl = "http://www.telecom.example/help/smarthomecam";
    private String premiumMarketingUrl = "http://portal.camvendor.example/premium_marketing_{{lang}}.html";
    private String pushNotificationRegistrationUrl = "https://www.camservice.example/apn/php/apns.php?task=register&appname={{appName}}&appversion={{appVersion}}&deviceuid={{deviceUuid}}&devicetoken={{deviceToken}}&devicename={{deviceName}}&devicemodel={{deviceModel}}&deviceversion={{deviceSystemVersion}}&pushbadge={{pushBadge}}&pushalert={{pushAlert}}&pushsound={{pushSound}}&os={{os}}&seedonk_user={{username}}";
    /**
     * Replaced only through the "mediaConnectionLogTimeout" property; there is no setter.
     */
    private int mediaConnectionLogTimeout = 15;

    /**
     * Set only from the "sid" property and read through getSessionId; reset clears it back to
     * empty.
     */
    private String sessionId = "";

    /**
     * Checks each key on its own, so keys that are absent keep their current values, and several
     * property sets can be applied one after another. The property key names differ from the field
     * names (for example "helpURLString" for helpUrl). A value that is not a String makes the cast
     * throw ClassCastException, and a null prop throws NullPointerException at the first
     * containsKey.
     */
    public static void parseServerProperties(Properties prop) {
        LogUtils.println("========== begin parsing server properties...");
        if (prop.containsKey("restAPIBaseUrlString")) {
            instance.restAPIBaseUrl = (String) prop.get("restAPIBaseUrlString");
        }
        if (prop.containsKey("eventServerURLString")) {
            instance.eventServerUrl = (String) prop.get("eventServerURLString");
        }
        if (prop.containsKey("firmwareUpdateServerURLString")) {
            instance.firmwareUpdateServerUrl = (String) prop.get("firmwareUpdateServerURLString");
        }
        if (prop.containsKey("legalEULAURLString")) {
            instance.legalEulaUrl = (String) prop.get("legalEULAURLString");
        }
        if (prop.containsKey("legalTOSURLString")) {
            instance.legalTosUrl = (String) prop.get("legalTOSURLString");
        }
        if (prop.containsKey("premiumServiceInfoRequestURLString")) {
            instance.premiumServiceInfoRequestUrl = (String) prop.get("premiumServiceInfoRequestURLString");
        }
        if (prop.containsKey("premiumServiceProductListURLString")) {
            instance.premiumServiceProductListUrl = (String) prop.get("premiumServiceProductListURLString");
        }
        if (prop.containsKey("premiumServiceRegistrationURLString")) {
            instance.premiumServiceRegistrationUrl = (String) prop.get("premiumServiceRegistrationURLString");
        }
        if (prop.containsKey("userRegistrationURLString")) {
            instance.userRegistrationUrl = (String) prop.get("userRegistrationURLString");
        }
        if (prop.containsKey("forgotPasswordURLString")) {
            instance.forgotPasswordUrl = (String) prop.get("forgotPasswordURLString");
        }
        if (prop.containsKey("passwordResetURLString")) {
            instance.passwordResetUrl = (String) prop.get("passwordResetURLString");
        }
        if (prop.containsKey("inviteFriendURLString")) {
            instance.inviteFriendUrl = (String) prop.get("inviteFriendURLString");
        }
        if (prop.containsKey("helpURLString")) {
            instance.helpUrl = (String) prop.get("helpURLString");
        }
        if (prop.containsKey("premiumMarketingURLString")) {
            instance.premiumMarketingUrl = (String) prop.get("premiumMarketingURLString");
        }
        if (prop.containsKey("sid")) {
            instance.sessionId = (String) prop.get("sid");
        }
        if (prop.containsKey("pushNotificationRegistrationURLString")) {
            instance.pushNotificationRegistrationUrl = (String) prop.get("pushNotificationRegistrationURLString");
        }
        if (prop.containsKey("mediaConnectionLogTimeout")) {
            // A non-numeric value throws NumberFormatException out of the method. This check comes
            // last, so every earlier override has already been applied by then.
            instance.mediaConnectionLogTimeout = Integer.parseInt(prop.getProperty("mediaConnectionLogTimeout"));
        }
    }

    public static String getRestAPIBaseUrl() {
        return instance.restAPIBaseUrl;
    }

    public static String getEventServerURLString() {
        return instance.eventServerUrl;
    }

    /**
     * Each setter replaces its value without validation; null is stored as given and returned by
     * the matching getter.
     */
    public static void setEventServerURLString(String url) {
        instance.eventServerUrl = url;
    }

    public static String getFirmwareUpdateServerURLString() {
        return instance.firmwareUpdateServerUrl;
    }

    public static void setFirmwareUpdateServerURLString(String url) {
        instance.firmwareUpdateServerUrl = url;
    }

    public static String getLegalEULAURLString() {
        return instance.legalEulaUrl;
    }

    public static void setLegalEULAURLString(String url) {
        instance.legalEulaUrl = url;
    }

    public static String getLegalTOSURLString() {
        return instance.legalTosUrl;
    }

    public static void setLegalTOSURLString(String url) {
        instance.legalTosUrl = url;
    }

    public static String getPremiumServiceInfoRequestURLString() {
        return instance.premiumServiceInfoRequestUrl;
    }

    public static void setPremiumServiceInfoRequestURLString(String url) {
        instance.premiumServiceInfoRequestUrl = url;
    }

    public static String getPremiumServiceProductListURLString() {
        return instance.premiumServiceProductListUrl;
    }

    public static void setPremiumServiceProductListURLString(String url) {
        instance.premiumServiceProductListUrl = url;
    }

    public static String getPremiumServiceRegistrationURLString() {
        return instance.premiumServiceRegistrationUrl;
    }

    public static void setPremiumServiceRegistrationURLString(String url) {
        instance.premiumServiceRegistrationUrl = url;
    }

    public static String getUserRegistrationURLString() {
        return instance.userRegistrationUrl;
    }

    public static void setUserRegistrationURLString(String url) {
        instance.userRegistrationUrl = url;
    }

    public static String getForgotPasswordURLString() {
        return instance.forgotPasswordUrl;
    }

    public static void setForgotPasswordURLString(String url) {
        instance.forgotPasswordUrl = url;
    }

    public static String getPasswordResetURLString() {
        return instance.passwordResetUrl;
    }

    public static void setPasswordResetURLString(String url) {
        instance.passwordResetUrl = url;
    }

    public static String getInviteFriendURLString() {
        return instance.inviteFriendUrl;
    }

    public static void setInviteFriendURLString(String url) {
        instance.inviteFriendUrl = url;
    }

    public static String getHelpURLString() {
        return instance.helpUrl;
    }

    public static void setHelpURLString(String url) {
        instance.helpUrl = url;
    }

    public static String getPremiumMarketingURLString() {
        return instance.premiumMarketingUrl;
    }

    public static void setPremiumMarketingURLString(String url) {
        instance.premiumMarketingUrl = url;
    }

    /**
     * No setter exists for the session id; it changes only through parseServerProperties or reset.
     */
    public static String getSessionId() {
        return instance.sessionId;
    }

    public static String getPushNotificationRegistrationURLString() {
        return instance.pushNotificationRegistrationUrl;
    }

    public static void setPushNotificationRegistrationURLString(String url) {
        instance.pushNotificationRegistrationUrl = url;
    }

    public static int getMediaConnectionLogTimeout() {
        return instance.mediaConnectionLogTimeout;
    }

    /**
     * Replaces every occurrence of {{placeholder}}; a null value becomes empty text, and the value
     * is not encoded. For example, "eula_{{lang}}.html" with "lang" and "en" gives "eula_en.html".
     * A placeholder that does not occur leaves the string unchanged, and a null sourceString
     * throws NullPointerException.
     */
    public static String replaceArgWithValue(String sourceString, String placeholder, String value) {
        return sourceString.replace("{{" + placeholder + "}}", (value == null) ? "" : value);
    }

    /**
     * Keeps the text before the first '?': "a/b?x=1&y=2" gives "a/b", and a URL without '?' comes
     * back unchanged. A null url throws NullPointerException.
     */
    public static String truncateUrl(String url) {
        int index = url.indexOf('?');
        return (index != -1) ? url.substring(0, index) : url;
    }

    /**
     * Discards every override, including the session id, by replacing the whole instance.
     */
    public static void reset() {
        instance = new ServerManager();
    }
}
