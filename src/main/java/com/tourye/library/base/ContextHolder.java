package com.tourye.library.base;

import android.content.Context;

/**
 * Holds the application context. Set by the application at start.
 */
public final class ContextHolder {
    public static Context context;

    private ContextHolder() {
    }
}
