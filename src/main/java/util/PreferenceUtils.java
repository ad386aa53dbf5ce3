/*
 * Keeps the app's settings in one private SharedPreferences file named "gif_maker", read and
 * written through static typed getters and putters. init must run before any other method, because
 * every one of them uses the static field it sets. Each put opens its own editor and ends with
 * apply, so the next get sees the new value at once while the disk write happens in the
 * background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one file. init runs in the application's onCreate.
 */
public final class PreferenceUtils {
    private static SharedPreferences preferences;

    private PreferenceUtils() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("gif_maker", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
