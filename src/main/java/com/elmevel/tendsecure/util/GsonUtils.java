package com.elmevel.tendsecure.util;

import com.google.gson.Gson;
import com.renriza.mobilesdk.GsonProvider;

/**
 * The app's Gson: the SDK's, which writes and reads only @Expose fields and handles dates the
 * SDK's way.
 */
public class GsonUtils {

    public static Gson getGson() {
        return GsonProvider.getGson();
    }
}
