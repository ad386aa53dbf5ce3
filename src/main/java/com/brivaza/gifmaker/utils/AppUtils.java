/*
 * Reads the version code from the installed package, falling back to AppConfig.VERSION_CODE when
 * that lookup fails; the channel is taken from AppConfig.
 */
package com.brivaza.gifmaker.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import app.config.AppConfig;

public final class AppUtils {
    private AppUtils() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package lookup throws.
            return AppConfig.VERSION_CODE;
        }
    }

    public static String getChannel(Context context) {
        return AppConfig.CHANNEL;
    }
}
