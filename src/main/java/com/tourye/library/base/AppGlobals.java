package com.tourye.library.base;

import android.content.Context;

/**
 * The application context and the FileProvider authority for the library's helpers. Set by the
 * application at start.
 */
public final class AppGlobals {
    public static Context context;
    public static String authority;

    private AppGlobals() {
    }
}
