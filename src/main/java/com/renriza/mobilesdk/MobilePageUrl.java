package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class represents the data of the URLs of the mobile pages
 */
public class MobilePageUrl {

    @Expose
    @SerializedName("urlPattern")
    private String urlPattern;

    @Expose
    @SerializedName("params")
    private List<String> params;

    @Expose
    @SerializedName("routeParams")
    private List<String> routeParams;

    @Expose
    @SerializedName("descr")
    private String description;

    /**
     * Get the URL for the mobile page
     * @param command the params to include as part of url
     * @param route the routeParams as part of url
     * @return the mobile page url
     */
    public String getMobilePageUrl(Map<String, String> command, Map<String, String> route) {

        // There is nothing to fill without a pattern.
        if (urlPattern == null) {
            return null;
        }

        String retUrl = null;

            String authority = RestApi.getBaseUrl(RestApi.ApiEndpoint.MOBILE_PAGE_URLS);

            String cmd = "?";
            if (params != null) {

                if (command != null) {
                    Set<String> keys = command.keySet();
                    for (String k : keys) {
                        // Only keys listed in params and with non-null values are added. Their
                        // order follows the map's key iteration order.
                        if (params.contains(k) && (command.get(k) != null)) {
                            cmd += k + "=" + encodeValue(command.get(k)) + "&";
                        }
                    }
                }

                // Defaults are added only when the caller's map lacks the key. A key present with
                // a null value therefore drops the parameter entirely.
                if (params.contains("locale") && (command == null || !command.containsKey("locale"))) {
                    cmd += "locale=" + Locale.getDefault().toString() + "&";
                }

                if (params.contains("partnerId") && (command == null || !command.containsKey("partnerId"))) {
                    cmd += "partnerId=" + SdkConfig.getPartnerId() + "&";
                }

                // Drops the separator left by the last pair.
                if (cmd.endsWith("&")) {
                    cmd = cmd.substring(0, cmd.length() - 1);
                }
            }

            // A lone "?" means no pairs, so the placeholder becomes empty instead of a bare "?".
            if (cmd.length() <= 1) {
                cmd = "";
            }

            String rParam = "?";
            if (routeParams != null) {
                if (route != null) {
                    Set<String> keys = route.keySet();
                    for (String k : keys) {
                        if (routeParams.contains(k) && (route.get(k) != null)) {
                            rParam += k + "=" + route.get(k) + "&";
                        }
                    }
                }

                if (rParam.endsWith("&")) {
                    rParam = rParam.substring(0, rParam.length() - 1);
                }
            }

            if (rParam.length() <= 1) {
                rParam = "";
            }

            String param = cmd;
            String routeParam = rParam;

            // String.replace substitutes every occurrence of a placeholder, not just the first.
            retUrl = urlPattern.replace("{{authority}}", authority);
            retUrl = retUrl.replace("{{params}}", param);
            retUrl = retUrl.replace("{{routeParams}}", routeParam);

        return retUrl;
    }

    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Get the url pattern of this object.
     * @return url pattern
     */
    public String getUrlPattern() {
        return urlPattern;
    }

    /**
     * Get the parameters associated with the urlPattern
     * @return list of parameter names associated with the urlPattern
     */
    public List<String> getParams() {
        return params;
    }

    /**
     * Get the array of route parameters for this mobile page url.
     * @return array of route parameters for this mobile page url.
     */
    public List<String> getRouteParams() {
        return routeParams;
    }

    /**
     * Get the String description for this mobilePageUrl.
     * @return the description
     */
    public String getDescription() {
        return description;
    }
}
