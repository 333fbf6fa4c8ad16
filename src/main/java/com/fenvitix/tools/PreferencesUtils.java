/*
 * Stores SDK values in one private shared-preferences file named intl_sdk, kept apart from the
 * app's own preferences. Each call looks the file up again through the given context.
 */
package com.fenvitix.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own shared preferences. */
public class PreferencesUtils {
    private static final String PREFS_NAME = "intl_sdk";

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the value can be read in the same process at
        // once. A repeated IT.getUUId therefore returns the id just stored.
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
