/*
 * Resolves the base URL for REST calls and lists every API endpoint with its HTTP method and path
 * template. getBaseUrl prefers the server override from ServerManager and otherwise uses a static
 * default. setDefaultBaseUrl can replace that default, and it normalises the value so it ends in
 * /cxs/api and carries a scheme. For MOBILE_PAGE_URLS, getBaseUrl cuts the result down to scheme,
 * host and port. Each ApiEndpoint constant wraps one RestEndpoint, built once when the enum loads.
 */
package com.renriza.mobilesdk;

import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.RestEndpoint.HttpMethod;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Abstraction class for getting the url to the API.
 *
 */
class RestApi {
    /**
     * Shared by all callers and used whenever ServerManager has no override; it changes only
     * through setDefaultBaseUrl.
     */
    private static String defaultBaseUrl = "https://www.cloud-service.example/cxs/api";

    /**
     * Same as passing no endpoint, so the base URL comes back with its path intact.
     */
    static String getBaseUrl() {
        return getBaseUrl((ApiEndpoint)null);
    }

    static String getBaseUrl(ApiEndpoint endpoint) {
        // A non-empty override from ServerManager always wins over the default; a null or empty
        // value falls back to defaultBaseUrl.
        String baseUrl = ServerManager.getRestAPIBaseUrl();
        if (baseUrl == null || baseUrl.isEmpty()) {
            baseUrl = defaultBaseUrl;
        }

        // Only MOBILE_PAGE_URLS alters the URL; every other endpoint, and null, gets the base URL
        // unchanged.
        if (endpoint != null) {
            switch(endpoint) {
                case MOBILE_PAGE_URLS:
                    // Mobile page urls live at the root of the host, not under the API path.
                    URI uri;
                    try {
                        uri = new URI(baseUrl);
                        String scheme = uri.getScheme();
                        String domain = uri.getHost();
                        baseUrl = uri.getPort() != -1 ? domain + ":" + uri.getPort() : domain;
                        if (scheme != null) {
                            baseUrl = scheme + "://" + baseUrl;
                        }
                    } catch (URISyntaxException e) {
                        // If parsing fails, the stack trace is printed and baseUrl keeps the full,
                        // unstripped value.
                        e.printStackTrace();
                    }
                    break;

                default:
                    // Do nothing.
            }
        }

        return baseUrl;
    }

    /**
     * Sets the base URL to be used for REST API calls by default. The default base URL will be used
     * unless there is a server override set in {@link com.renriza.im.ServerManager}. Passing this method
     * a null or empty string will have no effect.
     *
     * @param baseUrl
     *          String containing the base URL to the API.
     *
     * @see com.renriza.im.ServerManager
     */
    static void setDefaultBaseUrl(String baseUrl) {
        // Blank input, including whitespace only, leaves the current default in place and logs
        // nothing.
        if (baseUrl != null && !baseUrl.trim().equals("")) {
            // The API path is appended unless it is already there: example.com/cxs/api is kept as
            // is, while example.com becomes example.com/cxs/api.
            if (baseUrl.endsWith("/cxs/api")) {
                RestApi.defaultBaseUrl = baseUrl;
            } else {
                RestApi.defaultBaseUrl = baseUrl + "/cxs/api";
            }

            if (!baseUrl.startsWith("http")) {
                RestApi.defaultBaseUrl = "https://" + RestApi.defaultBaseUrl;
            }

            // Logs the final stored value after both adjustments.
            LogUtils.println("New default REST API base url: " + RestApi.defaultBaseUrl);
        }
    }

    /**
     * Each constant pairs an HTTP method with a path template. %1$s and %2$s are positional
     * java.util.Formatter specifiers for the first and second argument. For example, String.format
     * on the DEVICES_UPDATE_PRIVACY path with d1 and p7 gives /devices/d1/privacy/p7.
     */
    enum ApiEndpoint {
        AUTH_LOGIN(new RestEndpoint(HttpMethod.POST, "/auth/login")),
        AUTH_LOGIN_SID(new RestEndpoint(HttpMethod.POST, "/auth/login/sid")),
        AUTH_LOGOUT(new RestEndpoint(HttpMethod.POST, "/auth/logout")),
        AUTH_GET_CUR_USER(new RestEndpoint(HttpMethod.GET, "/auth/current")),
        AUTH_SIGNUP(new RestEndpoint(HttpMethod.POST, "/auth/signup")),
        AUTH_FORGOT_PASSWORD(new RestEndpoint(HttpMethod.POST, "/auth/forgotPassword/initiate")),
        AUTH_FORGOT_USERNAME(new RestEndpoint(HttpMethod.POST, "/auth/forgotUsername/initiate")),
        AUTH_CHANGE_PASSWORD(new RestEndpoint(HttpMethod.POST, "/auth/changePassword")),

        OAUTH_CODE_GRANT(new RestEndpoint(HttpMethod.GET, "/oauthServer/codeGrant")),

        DEVICES_LIST(new RestEndpoint(HttpMethod.GET, "/devices")),
        /**
         * DEVICES_GET_INFO and DEVICES_SERVICE_INFO have the same method and path, as do the two
         * capability constants below, so they differ only as enum constants.
         */
        DEVICES_GET_INFO(new RestEndpoint(HttpMethod.GET, "/devices/%1$s")),
        DEVICES_SERVICE_INFO(new RestEndpoint(HttpMethod.GET, "/devices/%1$s")),
        DEVICES_CAPABILITIES(new RestEndpoint(HttpMethod.GET, "/devices/%1$s/cap")),
        DEVICES_SERVICE_CAPABILITIES(new RestEndpoint(HttpMethod.GET, "/devices/%1$s/cap")),
        DEVICES_UPDATE(new RestEndpoint(HttpMethod.PUT, "/devices/%1$s/settings")),
        DEVICES_GET_SETTINGS(new RestEndpoint(HttpMethod.GET, "/devices/%1$s/settings")),
        DEVICES_FIRMWARE_UPGRADE(new RestEndpoint(HttpMethod.POST, "/devices/%1$s/hw/do/startFwUpgrade")),
        DEVICES_DELETE_DEVICE(new RestEndpoint(HttpMethod.DELETE, "/devices/%1$s")),
        DEVICES_CAM_FRAME(new RestEndpoint(HttpMethod.GET, "/devices/%1$s/cam/frame")),
        DEVICES_PLAY_AUDIO_TRACK(new RestEndpoint(HttpMethod.POST, "/devices/%1$s/audio/player/do/play")),
        DEVICES_GET_AUDIO_TRACK_LIST(new RestEndpoint(HttpMethod.GET, "/devices/%1$s/audio/tracks")),

        DEVICES_GET_PRIVACY_LIST(new RestEndpoint(HttpMethod.GET, "/devices/%1$s/privacy")),
        DEVICES_ADD_PRIVACY(new RestEndpoint(HttpMethod.POST, "/devices/%1$s/privacy")),
        DEVICES_UPDATE_PRIVACY(new RestEndpoint(HttpMethod.PUT, "/devices/%1$s/privacy/%2$s")),
        DEVICES_DELETE_PRIVACY(new RestEndpoint(HttpMethod.DELETE, "/devices/%1$s/privacy/%2$s")),

        DEVICES_GET_USER_ACCESS_LIST(new RestEndpoint(HttpMethod.GET, "/devices/%1$s/userAccess")),
        DEVICES_ADD_USER_ACCESS(new RestEndpoint(HttpMethod.POST, "/devices/%1$s/userAccess")),
        DEVICES_UPDATE_USER_ACCESS(new RestEndpoint(HttpMethod.PUT, "/devices/%1$s/userAccess/%2$s")),
        DEVICES_DELETE_USER_ACCESS(new RestEndpoint(HttpMethod.DELETE, "/devices/%1$s/userAccess/%2$s")),
        DEVICES_GET_USER_ACCESS_FOR_ALL_DEVICES(new RestEndpoint(HttpMethod.GET, "/devices/userAccessForAllDevices")),
        DEVICES_SEND_USER_INVITATION(new RestEndpoint(HttpMethod.POST, "/devices/%1$s/do/sendUserInvitation")),
        DEVICES_GET_USER_INVITATION_FOR_ALL_DEVICES(new RestEndpoint(HttpMethod.GET, "/devices/userInvitationsForAllDevices")),

        DEVICES_RETRIEVE_FIRMWARE_INFO(new RestEndpoint(HttpMethod.GET, "/devices/%1$s/hw/firmwareInfo")),

        SCHEDULERS_LIST(new RestEndpoint(HttpMethod.GET, "/schedulers")),
        SCHEDULERS_GET_BY_ID(new RestEndpoint(HttpMethod.GET, "/schedulers/%1$s")),
        SCHEDULERS_UPDATE_BY_ID(new RestEndpoint(HttpMethod.POST, "/schedulers/%1$s")),
        SCHEDULERS_ADD(new RestEndpoint(HttpMethod.POST, "/schedulers")),
        SCHEDULERS_DELETE_BY_ID(new RestEndpoint(HttpMethod.DELETE, "/schedulers/%1$s")),

        SERVICES_PRODUCTS(new RestEndpoint(HttpMethod.GET, "/services/forDevice/%1$s/products")),
        SERVICES_AVAILABLE_SUBSCRIPTION_PRODUCTS(new RestEndpoint(HttpMethod.GET, "/services/subscription/change/%1$s/availProducts")),
        SERVICES_USER_LEVEL_AVAILABLE_SUBSCRIPTION_PRODUCTS(new RestEndpoint(HttpMethod.GET, "/services/subscription/change/user/availProducts")),
        SERVICES_STATUS_FULL(new RestEndpoint(HttpMethod.GET, "/services/forDevice/%1$s/statusFull")),
        SERVICE_ACTIVATE_FREE_TRIAL(new RestEndpoint(HttpMethod.POST, "/service/activateTrialForDevice")),

        USERS_CURRENT(new RestEndpoint(HttpMethod.GET, "/users/self")),
        USERS_CURRENT_UPDATE(new RestEndpoint(HttpMethod.PUT, "/users/self")),
        USERS_GET_EMAIL_SUBSCRIPTION_LIST(new RestEndpoint(HttpMethod.GET, "/users/self/emailLists")),
        USERS_EMAIL_SUBSCRIBE(new RestEndpoint(HttpMethod.PUT, "/users/self/emailLists/%1$s")),

        FRIENDS_LIST(new RestEndpoint(HttpMethod.GET, "/friends")),
        FRIENDS_DELETE_FRIEND(new RestEndpoint(HttpMethod.DELETE, "/friends/%1$s")),

        EVENTS_GET_INFO(new RestEndpoint(HttpMethod.GET, "/events/%1$s")),
        EVENTS_DELETE_INFO(new RestEndpoint(HttpMethod.DELETE, "/events/%1$s")),
        EVENTS_PUT_INFO(new RestEndpoint(HttpMethod.PUT, "/events/%1$s")),
        EVENTS_GET_LIST(new RestEndpoint(HttpMethod.GET, "/events")),
        EVENTS_POST_INFO(new RestEndpoint(HttpMethod.POST, "/events")),
        EVENTS_GET_DEVICEID_WITH_EVENTS(new RestEndpoint(HttpMethod.GET, "/events/deviceIdsWithEvents")),

        ACTIVITY_LOG_ENTRIES(new RestEndpoint(HttpMethod.POST, "/activityLog/entries")),

        HIGHLIGHTS_BACKGROUND_MUSIC(new RestEndpoint(HttpMethod.GET, "/highlights/bgMusic")),
        HIGHLIGHTS_STATUS(new RestEndpoint(HttpMethod.GET, "/highlights/status")),
        HIGHLIGHTS_GENERATE(new RestEndpoint(HttpMethod.POST, "/highlights/do/generate")),

        UI_SETTINGS_GET_DEVICE(new RestEndpoint(HttpMethod.GET, "/uiSettings/devices/%1$s")),
        UI_SETTINGS_UPDATE_DEVICE(new RestEndpoint(HttpMethod.POST, "/uiSettings/devices/%1$s")),

        FACES_POST_IDENTITIES(new RestEndpoint(HttpMethod.POST, "/faces/identities")),
        FACES_GET_IDENTITIES(new RestEndpoint(HttpMethod.GET, "/faces/identities")),
        FACES_GET_IDENTITIES_ID(new RestEndpoint(HttpMethod.GET, "/faces/identities/%1$s")),
        FACES_PUT_IDENTITIES_ID(new RestEndpoint(HttpMethod.PUT, "/faces/identities/%1$s")),
        FACES_DELETE_IDENTITIES_ID(new RestEndpoint(HttpMethod.DELETE, "/faces/identities/%1$s")),
        FACES_POST_IDENTITIES_ID_IMAGE(new RestEndpoint(HttpMethod.POST, "/faces/identities/%1$s/images")),
        FACES_GET_IDENTITIES_ID_IMAGE_ID(new RestEndpoint(HttpMethod.GET, "/faces/identities/%1$s/images/%2$s")),
        FACES_DELETE_IDENTITIES_ID_IMAGE_ID(new RestEndpoint(HttpMethod.DELETE, "/faces/identities/%1$s/images/%2$s")),

        /**
         * getBaseUrl reduces the base URL to scheme, host and port when it is given this constant.
         */
        MOBILE_PAGE_URLS(new RestEndpoint(HttpMethod.GET, "/app/c/url.json"))

        ;

        /**
         * Set only by the constructor, so each constant holds its own RestEndpoint instance
         * created when the enum loads.
         */
        private RestEndpoint endpoint;

        ApiEndpoint(RestEndpoint endpoint) {
            this.endpoint = endpoint;
        }

        /**
         * Returns the stored RestEndpoint itself, not a copy, so every caller sees the same
         * object.
         */
        protected RestEndpoint getEndpoint() {
            return this.endpoint;
        }

    }
}
