/*
 * Keeps one lazily created, process-wide store of mobile page URL entries keyed by name.
 * retrieveMobilePageUrls passes a fresh request id and the caller's listener to the request
 * service. Entries enter only through the package-private putMobilePageUrl, and getMobilePageUrl
 * reads them back by exact name. The table itself is created on the first put, so any lookup
 * before that returns null.
 */
package com.renriza.mobilesdk;

import java.util.Hashtable;

public class MobilePageUrlsManager extends RequestStateStore {

    /**
     * Fixed name strings; a lookup with one of these finds an entry only if putMobilePageUrl
     * stored it under the same string.
     */
    public static final String KEY_LYNX_PRO_PRODUCT_SUPPORT = "lynxProProductSupport";
    public static final String KEY_LYNX_INDOOR2_PRODUCT_SUPPORT = "lynxIndoor2ProductSupport";
    public static final String KEY_LYNX_INDOOR_PRODUCT_SUPPORT = "lynxIndoorProductSupport";
    public static final String KEY_LYNX_SOLAR_PRODUCT_SUPPORT = "lynxSolarProductSupport";
    public static final String KEY_STUART_PRODUCT_SUPPORT = "stuartProductSupport";
    public static final String KEY_FLEXI_PRODUCT_SUPPORT = "flexiProductSupport";
    public static final String KEY_TEND_SUPPORT = "tendSupport";
    public static final String KEY_MINION_PRODUCT_SUPPORT = "minionProductSupport";
    public static final String KEY_MOBILE_SERVICES = "mobileServices";
    public static final String KEY_MOBILE_DVR = "mobileDvr";
    public static final String KEY_MOBILE_DVR_PLAY_EVENT = "mobileDvrPlayEvent";
    public static final String KEY_MOBILE_DVR_EVENTS = "mobileDvrEvents";
    public static final String KEY_RELEASE_NOTES = "releaseNotes";
    public static final String KEY_FLEXI_SETUP_VIDEO = "flexiSetupVideo";
    public static final String KEY_STUART_SETUP_VIDEO = "stuartSetupVideo";
    public static final String KEY_MINION_SETUP_VIDEO = "minionSetupVideo";

    /**
     * Created on the first getInstance call and returned on every call after that.
     */
    private static MobilePageUrlsManager instance;

    private MobilePageUrlsRequest service = new MobilePageUrlsRequest();
    /**
     * Stays null until the first putMobilePageUrl; Hashtable throws NullPointerException on a null
     * name or a null value.
     */
    private Hashtable<String, MobilePageUrl> pageUrls;

    public static MobilePageUrlsManager getInstance() {
        if (instance == null) {
            instance = new MobilePageUrlsManager();
        }
        return instance;
    }

    /**
     * Interface called when {@link MobilePageUrlsManager#retrieveMobilePageUrls(MobilePageUrlsListener)} is called
     */
    public interface MobilePageUrlsListener extends ApiListener {

        /**
         * When call to {@link MobilePageUrlsManager#retrieveMobilePageUrls(MobilePageUrlsListener)} succeeds, this method is called
         */
        abstract void onMobilePageUrlsRetrievalSucceeded();

        /**
         * When call to {@link MobilePageUrlsManager#retrieveMobilePageUrls(MobilePageUrlsListener)} fails, this method is called
         */
        abstract void onMobilePageUrlsRetrievalFailed(int responseCode, ErrorResponse error);
    }

    /**
     * Each call takes its own id from newRequestId before handing the listener to the service.
     */
    public void retrieveMobilePageUrls(MobilePageUrlsListener listener) {
        String requestId = newRequestId();
        service.requestMobilePageUrls(requestId, listener);
    }

    void putMobilePageUrl(String urlName, MobilePageUrl mp) {
        if (pageUrls == null) {
            pageUrls = new Hashtable<String, MobilePageUrl>();
        }
        // A second put under the same name replaces the earlier entry.
        pageUrls.put(urlName, mp);
    }

    public MobilePageUrl getMobilePageUrl(String urlName) {
        // Returns null both before anything has been stored and when the name has no entry.
        return pageUrls == null ? null : pageUrls.get(urlName);
    }
}
