package com.renriza.util;

import android.content.Context;

/**
 * Process-wide values shared between the SDK and the app, plus small lookups.
 */
public class MyStaticObject {

    private static boolean needToReloadEventsFragment = false;
    // texture-coordinate inset of the unzoomed picture (0 shows the whole frame)
    private static float offset = 0.0f;
    // digital zoom step index, 0..7
    private static int zoomRateIndex = 0;
    private static int maxDecodeFps720p = 0;
    private static int maxDecodeFpsVga = 0;

    /**
     * The 4 bytes of a dotted IPv4 literal such as "10.0.0.1", or null for anything else (a host name).
     */
    public static byte[] getIpInByteArray(String host) {
        if (host == null)
            return null;
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4)
            return null;
        byte[] addr = new byte[4];
        for (int i = 0; i < 4; i++) {
            String p = parts[i];
            if (p.length() == 0 || p.length() > 3)
                return null;
            for (int j = 0; j < p.length(); j++) {
                if (p.charAt(j) < '0' || p.charAt(j) > '9')
                    return null;
            }
            int v = Integer.parseInt(p);
            if (v > 255)
                return null;
            addr[i] = (byte) v;
        }
        return addr;
    }

    public static void setNeedToReloadEventsFragment(boolean value) {
        needToReloadEventsFragment = value;
    }

    public static float getOffset() {
        return offset;
    }

    public static int getZoomRateIndex() {
        return zoomRateIndex;
    }

    public static void setZoomRateIndex(int index) {
        zoomRateIndex = index;
    }

    /**
     * Resource id by name in the app's own package, 0 if there is none.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Decoder benchmark result (CheckVideoDecoderPerformance, or the values saved from an earlier run).
     */
    public static void setMaxDecodeFPS(int fps720p, int fpsVga) {
        maxDecodeFps720p = fps720p;
        maxDecodeFpsVga = fpsVga;
    }
}
