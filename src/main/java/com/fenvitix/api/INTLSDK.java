/*
 * Holds process-wide static references to the activity passed to initialize and to the latest
 * resumed activity, and fronts analytics and auth through nested static classes. initialize must
 * run before other SDK code calls getActivity, because config reads and kept ids take their
 * context from getActivity().getApplicationContext(). A repeated call with an activity of the same
 * application only replaces the two activity fields.
 */
package com.fenvitix.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

/** The SDK's entry: the activity it was initialised with, the resumed one, and its modules. */
public class INTLSDK {
    /**
     * Set on every initialize call and never cleared, so it stays the initialising activity even
     * after another one resumes.
     */
    private static Activity sActivity;
    /**
     * Starts as the initialising activity, then follows onActivityResumed, so it names the most
     * recently resumed activity.
     */
    private static Activity sActivityCur;
    private static Application sApplication;

    /** Keeps the activity; the first call in an application tracks its activities and starts analytics. */
    public static void initialize(Activity activity) {
        sActivity = activity;
        sActivityCur = activity;
        // Comparing applications keeps a second lifecycle callback from being registered and stops
        // INTLAnalytics.init from creating and registering the channels again.
        if (sApplication == activity.getApplication()) {
            return;
        }
        sApplication = activity.getApplication();
        sApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity resumed) {
                sActivityCur = resumed;
            }
            @Override public void onActivityCreated(Activity created, Bundle state) { }
            @Override public void onActivityStarted(Activity started) { }
            @Override public void onActivityPaused(Activity paused) { }
            @Override public void onActivityStopped(Activity stopped) { }
            @Override public void onActivitySaveInstanceState(Activity saved, Bundle state) { }
            @Override public void onActivityDestroyed(Activity destroyed) { }
        });
        INTLAnalytics.init();
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getActivityCur() {
        return sActivityCur;
    }

    public static class Analytics {
        public static void reportAFDeepLinkEvent(String eventName, HashMap<String, String> params, String extraJson) {
            INTLAnalytics.reportAFDeepLinkEvent(eventName, params, extraJson);
        }
    }

    public static class Auth {
        public static INTLAuthResult getAuthResult() {
            return INTLAuth.getAuthResult();
        }
    }
}
