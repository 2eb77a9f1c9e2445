package com.elmevel.tendsecure.setup;

/**
 * The camera's set-up endpoints on its access point, by path (the same paths the BLE commands
 * use).
 */
public enum API {

    SETUP_VISIBLE_WIFI("setup/device/visibleWifi"),
    SETUP_CHECK("setup/check"),
    SETUP_INFO("setup/info"),
    SETUP_DEVICE_SETTINGS("setup/device/settings"),
    SETUP_OWNER_DO_LOGIN("setup/owner/do/login"),
    SETUP_OWNER_DO_CREATE("setup/owner/do/create"),
    SETUP_DEVICE_WIFI("setup/device/wifi");

    private final String path;

    API(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
