package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the Tencent GDT ads SDK (com.qq.e, vendor AAR, not served): the SDK's start-up. It keeps
 * the app id; the ad classes of this stand-in answer "no ad" whether it ran or not.
 */
public class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
