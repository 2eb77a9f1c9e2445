/*
 * Holds the app's shared compile-time values: camera model names, server hosts and web origins,
 * key strings, font asset names and folders, the font and capitalization chosen for each text
 * style, preference keys and the About-screen links. There is no logic here, so changing a value
 * changes every place that reads it.
 */
package com.elmevel.tendsecure.util;

import com.elmevel.tendsecure.model.TendFontType;

public class Constants {

    /**
     * Each supported camera model family has its own name string; the two indoor generations are
     * kept as separate values.
     */
    public static final String FLEXI_CAM = "FlexiCam";
    public static final String STUART_CAM = "StuartCam";
    public static final String MINION_CAM = "MinionCam";
    public static final String LYNX_INDOOR = "LynxIndoor";
    public static final String LYNX_INDOOR2 = "LynxIndoor2";
    public static final String LYNX_PRO = "LynxPro";
    public static final String LYNX_SOLAR = "LynxSolar";

    public static final int DEV_BUILD_NUMBER = 2;

    /**
     * These are full https origins with no trailing slash, so any path joined to them must begin
     * with "/".
     */
    public static final String PRODUCTION_DOMAIN = "https://www.renriza.com";
    public static final String STAGING_DOMAIN = "https://stage1.renriza.com";

    //---------------------------------------------------------------------------------

    public static final String LOGIN_PROGRESS_FRAGMENT = "loginFrag";
    public static final String SERVER_DIALOG_FRAGMENT = "serverDialogFragment";

    /**
     * The gateway is a bare IPv4 address, and the two server entries are host names without a
     * scheme, unlike the origins above.
     */
    public static final String TEND_WIFI_GATEWAY = "10.68.68.22";
    public static final String TEND_SERVER_URL = "server.renriza.com";
    public static final String CN_SERVER_IP = "mobileserver.renriza.com.cn";
    public static final String PARTNER_ID = "TendSecure";
    public static final String APP_LANGUAGE_ID = "0";
    /**
     * These hold key names, not data: each one is the name under which an id or alias is stored
     * and read back.
     */
    public static final String TEND_DEVICE_ID = "deviceId";
    public static final String TEND_DEVICE_ALIAS = "deviceAlias";
    public static final String EVENT_ID = "eventId";
    public static final String APP_NAME = "TendSecure";
    public static final String TEND_SENDER_ID = "YOUR_FCM_SENDER_ID";
    public static final String TEND_FCM_KEY = "payload";

    //---------------------------------------------------------------------------------
    // Font
    //---------------------------------------------------------------------------------
    public static final String NOVOCENTO_SANS_WIDE_BOLD = "Synthview - Novecento sans wide Bold.otf";
    /**
     * These are bare file names; each must be joined with its matching PATH_TO_ folder to form an
     * asset path, whereas TEND_FONT already includes its folder.
     */
    public static final String NOVOCENTO_SANS_WIDE_BOOK = "Synthview - Novecento sans wide Book.otf";
    public static final String NOBEL_BOLD = "Font Bureau - Nobel-Bold.ttf";
    public static final String NOBEL_LIGHT = "Font Bureau - Nobel-Light.ttf";
    public static final String GOTHAM_ROUNDED_LIGHT = "gotham-rounded-light.otf";

    public static final String MONTSERRAT_LIGHT = "Montserrat-Light.ttf";
    public static final String MONTSERRAT_REGULAR = "Montserrat-Regular.ttf";
    public static final String MONTSERRAT_SEMI_BOLD = "Montserrat-SemiBold.ttf";

    public static final String TEND_FONT = "fonts/tend/tend-webfont.ttf";
    public static final String PATH_TO_NOVOCENTO_FONTS = "fonts/novocento/";
    public static final String PATH_TO_NOBEL_LIGHT_FONTS = "fonts/nobel-light/";
    public static final String PATH_TO_GOTHAM_ROUNDED_LIGHT = "fonts/gotham-rounded-light/";

    public static final String PATH_TO_MONTSERRAT = "fonts/montserrat/";

    public static final float LETTER_SPACING = 0.05f;

    /**
     * Each text style pairs an all-caps flag with a font type: H1 and H2 are shown in uppercase,
     * while the H1 exception and body copy keep their case.
     */
    public static final boolean FONT_H1_ALL_CAPS = true;
    public static final TendFontType FONT_H1 = TendFontType.MONTSERRAT_SEMI_BOLD;

    public static final boolean FONT_H1_EXCEPTION_ALL_CAPS = false;
    public static final TendFontType FONT_H1_EXCEPTION = TendFontType.MONTSERRAT_REGULAR;

    public static final boolean FONT_H2_ALL_CAPS = true;
    public static final TendFontType FONT_H2 = TendFontType.MONTSERRAT_REGULAR;

    public static final boolean FONT_BODY_COPY_ALL_CAPS = false;
    public static final TendFontType FONT_BODY_COPY = TendFontType.MONTSERRAT_LIGHT;

    //---------------------------------------------------------------------------------
    // Settings
    //---------------------------------------------------------------------------------
    public static final String PREF_KEY_ADVANCED_MODE = "advanced_mode";
    /**
     * These keys name stored settings, so renaming one loses the value saved under the old key.
     */
    public static final String PREF_KEY_MEDIA_CONNECTION_TYPE = "media_connection_type";

    //---------------------------------------------------------------------------------
    // About
    //---------------------------------------------------------------------------------
    public static final String TOS_URL = "http://www.legal-portal.example/terms?hideLink=true";
    /**
     * The terms and privacy links carry a hideLink query flag; the remaining links point to the
     * vendor's purchase, manual and about pages.
     */
    public static final String PRIVACY_POLICY_URL = "http://www.legal-portal.example/privacy_mobile?hideLink=true";
    public static final String BUY_THE_DEVICE_URL = "https://www.camera-vendor.example/collections/lynx";
    public static final String USER_MANUAL = "https://www.camera-vendor.example/pdfs/LynxIndoor-User-Manual.pdf";
    public static final String ABOUT_URL = "https://www.camera-vendor.example/pages/about";

    //---------------------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------------------
    public static final String FILTER_MODEL = "filterModel";
}
