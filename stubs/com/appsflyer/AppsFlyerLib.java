// Stand-in for the AppsFlyer attribution SDK (an ad/attribution service, not rebuilt here). It keeps
// what the app tells it, logs each event it would send instead of sending it, keeps one id per
// install, and resolves a direct deep link from the data URI of the activity resumed after start.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer_stand_in";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String appKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private String customerUserId;
    private boolean anonymizeUser;
    private boolean collectAndroidId;
    private boolean collectImei;
    private String uninstallToken;
    private String appInviteOneLink;
    private DeepLinkListener deepLinkListener;
    private boolean stopped;
    private boolean awaitingLaunch;
    private Application trackedApplication;
    private final Map<String, Map<String, Object>> loggedEvents = new HashMap<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Starts a new session of the stand-in: the events kept so far are dropped. */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        appKey = key;
        conversionListener = listener;
        loggedEvents.clear();
        return this;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void anonymizeUser(boolean anonymize) {
        anonymizeUser = anonymize;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    /**
     * This stub only stores the token, while the SDK sends it to its servers for uninstall
     * measurement.
     */
    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        appInviteOneLink = oneLinkId;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * This stub returns a fixed text, while the SDK reports its own version.
     */
    public String getSdkVersion() {
        return "stand-in 1.0";
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Here stop only sets a flag that logEvent checks, while the SDK's stop halts all of its
     * tracking and server traffic.
     */
    public void stop(boolean stop, Context context) {
        stopped = stop;
    }

    /** The deep link of this launch is resolved when the next activity resumes. */
    public void start(Context context) {
        Application application = (Application) context.getApplicationContext();
        awaitingLaunch = true;
        if (trackedApplication == application) {
            return;
        }
        trackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                if (awaitingLaunch) {
                    awaitingLaunch = false;
                    resolveDeepLink(activity.getIntent().getData());
                }
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /** A link's query becomes the click event; a launch without a link has none to find. */
    private void resolveDeepLink(Uri link) {
        if (deepLinkListener == null) {
            return;
        }
        DeepLink deepLink = null;
        if (link != null && link.isHierarchical()) {
            JSONObject clickEvent = new JSONObject();
            try {
                for (String name : link.getQueryParameterNames()) {
                    clickEvent.put(name, link.getQueryParameter(name));
                }
                clickEvent.put("link", link.toString());
            } catch (JSONException e) {
                Log.w(TAG, "bad deep link query: " + e.getMessage());
            }
            deepLink = new DeepLink(clickEvent, false);
        }
        deepLinkListener.onDeepLinking(new DeepLinkResult(deepLink, null));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (stopped) {
            return;
        }
        Log.i(TAG, "logEvent " + eventName + " " + eventValues + " (customer user id " + customerUserId + ")");
        loggedEvents.put(eventName, new HashMap<>(eventValues));
    }

    /** Made once per install and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }

    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    public boolean isDeepLinkSubscribed() {
        return deepLinkListener != null;
    }

    /** The values last logged under this event name since init, or null. */
    public Map<String, Object> getLoggedEvent(String eventName) {
        return loggedEvents.get(eventName);
    }
}
