/*
 * Looks up manifest meta-data through PackageManager, for the whole application or for one
 * activity. It falls back to the caller's default when the package info, the bundle or the key is
 * missing.
 */
package com.fenvitix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvitix.foundation.INTLLog;

/** Reads manifest meta-data of the application or of an activity. */
public class MetaDataUtils {
    public static boolean readFromApplication(Context context, String key, boolean defaultValue) {
        Bundle metaData = applicationMetaData(context);
        // containsKey is checked first. A key that holds a non-boolean value still yields the
        // default, because Bundle.getBoolean returns the default on a type mismatch.
        return metaData != null && metaData.containsKey(key) ? metaData.getBoolean(key, defaultValue) : defaultValue;
    }

    public static String readFromApplication(Context context, String key, String defaultValue) {
        Bundle metaData = applicationMetaData(context);
        // Any stored type is turned into text, so integer meta-data 5 comes back as "5". Only a
        // missing key or a null value gives the default.
        return metaData != null && metaData.get(key) != null ? String.valueOf(metaData.get(key)) : defaultValue;
    }

    public static String readFromActivity(Activity activity, String key, String defaultValue) {
        try {
            // The meta-data is looked up by the activity's component name, so this returns the
            // activity's own entries, not the application's.
            Bundle metaData = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && metaData.get(key) != null ? String.valueOf(metaData.get(key)) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.e("no activity info: " + e.getMessage());
            return defaultValue;
        }
    }

    private static Bundle applicationMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning null here makes both readFromApplication overloads give their default.
            INTLLog.e("no application info: " + e.getMessage());
            return null;
        }
    }
}
