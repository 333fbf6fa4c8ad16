/*
 * Connects the host SDK's analytics interface to the AppsFlyer library. init reads config keys,
 * sets up the AppsFlyer singleton, subscribes to deep links and push-token updates, then starts
 * tracking. Events, revenue and login notifications become AppsFlyer logEvent calls, each carrying
 * an xwid value from IT.getUUId merged with the caller's params. Found deep links are logged,
 * passed to the plugin callback and re-reported through INTLSDK.Analytics with renamed keys. The
 * paths share the static isInitialized flag and the activity from INTLSDK.getActivity, which init,
 * reporting and start all use.
 */
package com.fenvitix.analytics;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerAnalytics implements AnalyticsInterface, INewToken
{
    /**
     * Public channel name, also used as the channel in the deep-link extend result and the plugin
     * report.
     */
    public static final String INTL_APPSFLYER_CHANNEL = "AppsFlyer";
    private static final String INTL_APPSFLYER_PLUGIN = "INTLAppsFlyer";
    private static final String INTL_APPSFLYER_KEY = "APPSFLYER_APP_KEY_ANDROID";
    /**
     * Key passed to IT.getDebugMode; it holds the same string as the channel name.
     */
    private static final String INTL_APPSFLYER_DEBUG = "AppsFlyer";
    private static final String INTL_FIREBASE_SENDER_ID = "FIREBASE_SENDER_ID";
    private static final String INTL_AF_INVITE_ONELINK_ID_ANDROID = "APPSFLYER_APP_INVITE_ONELINK_ID_ANDROID";
    private static final String INTL_APPSFLYER_ANONYMIZE_USER = "APPSFLYER_ANONYMIZE_USER_ENABLE";
    private static final String INTL_APPSFLYER_APP_ANDROID_ID_ENABLE = "APPSFLYER_APP_ANDROID_ID_ENABLE";
    /**
     * Static and shared by all instances; init sets it to true, and appsFlyerStart does nothing
     * while it is false. The shown code never resets it.
     */
    public static boolean isInitialized = false;

    public AppsFlyerAnalytics()
    {
    }

    public void init()
    {
        INTLLog.i("AppsFlyerStat init...");
        boolean is_debug = IT.getDebugMode(INTL_APPSFLYER_DEBUG, false);
        String apps_flyer_key = INTLConfig.getConfig(INTL_APPSFLYER_KEY, "");
        // The listener only writes attribution data to logcat under the tag LOG_TAG; nothing is
        // stored or forwarded.
        AppsFlyerConversionListener afListener = new AppsFlyerConversionListener() {
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }

            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }

            }

            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // init must run before the setters and start below. It takes the Application from
        // INTLSDK.getActivity, so the SDK must already hold an activity.
        AppsFlyerLib.getInstance().init(apps_flyer_key, afListener, INTLSDK.getActivity().getApplication());
        AppsFlyerLib.getInstance().setDebugLog(is_debug);
        // getOpenId yields an empty string when nobody is logged in. onLoginNotify and
        // onLogoutNotify later replace this value.
        AppsFlyerLib.getInstance().setCustomerUserId(this.getOpenId());
        boolean anonymize_user = INTLConfig.getConfig(INTL_APPSFLYER_ANONYMIZE_USER, false);
        AppsFlyerLib.getInstance().anonymizeUser(anonymize_user);
        INTLLog.i("don't collect android id by default");
        // Android ID collection is switched off unconditionally; none of the config keys read here
        // can turn it on.
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        String firebaseSenderId = INTLConfig.getConfig(INTL_FIREBASE_SENDER_ID, "");
        // The uninstall token is registered here only when a sender id is configured. onNewToken
        // registers later push tokens.
        if (EmptyUtils.isNonEmpty(firebaseSenderId)) {
            INTLLog.i("firebase sender id is " + firebaseSenderId);
            AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), firebaseSenderId);
        } else {
            INTLLog.i("firebase sender id is empty");
        }

        AppsFlyerLib.getInstance().setCollectIMEI(false);
        // The flag is set before appsFlyerStart runs at the end of init; otherwise start would be
        // skipped.
        isInitialized = true;
        String oneLinkId = INTLConfig.getConfig(INTL_AF_INVITE_ONELINK_ID_ANDROID, "");
        AppsFlyerLib.getInstance().setAppInviteOneLink(oneLinkId);
        // Both the deep-link listener and the token listener are registered before tracking
        // starts.
        this.subscribeForDeepLink();
        PushTokenManager.getInstance().addTokenListener(this);
        String version = AppsFlyerLib.getInstance().getSdkVersion();
        INTLLog.i("appsflyer version is : " + version);
        this.appsFlyerStart();
        IT.reportPlugin(INTL_APPSFLYER_PLUGIN, "1.19.01.968", INTL_APPSFLYER_CHANNEL, version, "");
        // The startup event has no params, so its event map holds only xwid.
        this.reportEvent(IT.createSequenceId(), "channel_start", null, "");
    }

    /**
     * Posts AppsFlyer start onto the UI thread of the SDK activity. The try only covers posting
     * the Runnable; an exception inside run is not caught here.
     */
    private void appsFlyerStart() {
        if (isInitialized) {
            INTLLog.i("AppsFlyer initialized");
            if (INTLSDK.getActivity() != null) {
                try {
                    INTLSDK.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // A stop requested earlier through setCollectionStop(true) makes
                            // isStopped true, so start is skipped.
                            if (!AppsFlyerLib.getInstance().isStopped()) {
                                AppsFlyerLib.getInstance().start(INTLSDK.getActivity().getApplication());
                            }

                        }
                    });
                } catch (Exception e) {
                    INTLLog.e("appsflyer start tracking error, message : " + e.getMessage());
                }
            } else {
                INTLLog.e("must execute INTLSDK.initialize() first !!!");
            }
        }

    }

    /**
     * Builds the event map with xwid first, then copies params over it. A caller key "xwid"
     * therefore replaces the UUID; for example, params {level=5} gives {xwid=<uuid>, level=5}.
     * extraJson is only logged.
     */
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + seqID + "] reportEvent eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        HashMap<String, Object> eventData = new HashMap<>();
        String uuid = IT.getUUId();
        eventData.put("xwid", uuid);
        INTLLog.i("[ seqID=" + seqID + " ] xwid=" + uuid);
        if (params != null) {
            eventData.putAll(params);
        }

        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity().getApplicationContext(), eventName, eventData);
    }

    public String getUAID() {
        INTLLog.i("Appsflyer getUAID");
        return AppsFlyerLib.getInstance().getAppsFlyerUID(INTLSDK.getActivity().getApplicationContext());
    }

    /**
     * Always updates the AppsFlyer customer user id. An auth event is sent only when the INTL
     * config flag ANALYTICS_AUTH_REPORT_ENABLE is true.
     */
    public void onLoginNotify(INTLAuthResult authResult) {
        String openId = authResult.openid_;
        INTLLog.i("onLoginNotify, authResult : " + authResult);
        AppsFlyerLib.getInstance().setCustomerUserId(openId);
        if (!INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL")) {
            INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE is false");
        } else {
            String eventName;
            // Only first_login_ equal to 1 counts as registration; any other value, such as 0,
            // reports af_login.
            if (authResult.first_login_ == 1) {
                eventName = "af_complete_registration";
            } else {
                eventName = "af_login";
            }

            INTLLog.i("first_login_ : " + authResult.first_login_ + ", authEvent : " + eventName);
            HashMap<String, String> params = new HashMap<>();
            // Firebase ids are added only when non-empty, so an absent Firebase plugin just leaves
            // these keys out.
            String instanceId = INTLAnalytics.getInstanceID("Firebase");
            if (!EmptyUtils.isEmpty(instanceId)) {
                params.put("firebase_app_instance_id", instanceId);
            }
    
            String installationId = INTLAnalytics.getInstallationID("Firebase");
            if (!EmptyUtils.isEmpty(installationId)) {
                params.put("firebase_installations_id", installationId);
            }
    
            // The numeric method id is sent as text; for example, 3 becomes "3".
            params.put("method_id", String.valueOf(authResult.method_id_));
            // An empty sequence id is used, so the log lines show "[]" for this event.
            this.reportEvent("", eventName, params, null);
        }
    }

    public void onLogoutNotify() {
        INTLLog.i("onLogoutNotify");
        // Passing null clears the customer user id after logout.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    /**
     * Works like reportEvent, except that af_revenue and af_currency are put after the params and
     * override caller keys with those names. The revenue string is passed through unparsed, and
     * the activity itself is the context.
     */
    public void reportRevenue(String seqID, String eventName, String revenue, String currency, HashMap<String, String> params, String extraJson) {
        INTLLog.i("[" + seqID + "] reportRevenue eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        HashMap<String, Object> eventData = new HashMap<>();
        String uuid = IT.getUUId();
        eventData.put("xwid", uuid);
        INTLLog.i("[ seqID=" + seqID + " ] xwid=" + uuid);
        if (params != null) {
            eventData.putAll(params);
        }

        eventData.put("af_revenue", revenue);
        eventData.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(INTLSDK.getActivity(), eventName, eventData);
    }

    /**
     * Returns an empty string rather than null when there is no auth result or its openid is
     * empty.
     */
    private String getOpenId() {
        String openId = null;
        INTLAuthResult authResult = INTLAuth.getAuthResult();
        if (authResult != null && EmptyUtils.isNonEmpty(authResult.openid_)) {
            openId = authResult.openid_;
        }

        return openId == null ? "" : openId;
    }

    /**
     * Called through the token listener registered in init. Each new push token is registered as
     * the uninstall token, unless no activity is available.
     */
    public void onNewToken(String token) {
        if (INTLSDK.getActivity() == null) {
            INTLLog.w("INTLSDK.getActivity() is null");
        } else {
            INTLLog.i("token:" + token);
            AppsFlyerLib.getInstance().updateServerUninstallToken(INTLSDK.getActivity(), token);
        }
    }

    /**
     * true stops AppsFlyer collection and false resumes it. The stopped state also decides whether
     * appsFlyerStart calls start.
     */
    public void setCollectionStop(boolean isStop) {
        INTLLog.i("setCollectionStop:" + isStop);
        AppsFlyerLib.getInstance().stop(isStop, INTLSDK.getActivity().getApplicationContext());
    }

    private void subscribeForDeepLink() {
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            // Only FOUND continues past the status check; NOT_FOUND and error statuses log and
            // return without forwarding anything.
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                if (dlStatus == DeepLinkResult.Status.FOUND) {
                    INTLLog.i("Deep link found");
                } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                    INTLLog.i("Deep link not found");
                    return;
                } else {
                    DeepLinkResult.Error dlError = deepLinkResult.getError();
                    INTLLog.i("There was an error getting Deep Link data: " + dlError.toString());
                    return;
                }

                DeepLink deepLinkObj = deepLinkResult.getDeepLink();

                // A null deep link makes toString throw. The catch turns that into a log line and
                // an early return, so later steps never see null.
                try {
                    INTLLog.i("The DeepLink data is: " + deepLinkObj.toString());
                } catch (Exception e) {
                    INTLLog.i("DeepLink data came back null");
                    return;
                }

                // isDeferred returns a Boolean, and Boolean.TRUE.equals treats null as a direct
                // link.
                if (Boolean.TRUE.equals(deepLinkObj.isDeferred())) {
                    INTLLog.i("This is a deferred deep link");
                } else {
                    INTLLog.i("This is a direct deep link");
                }

                // The deep link value is only logged; failing to read it does not stop forwarding.
                try {
                    String deepLinkStr = deepLinkObj.getDeepLinkValue();
                    INTLLog.i("The DeepLink will route to: " + deepLinkStr);
                } catch (Exception e) {
                    INTLLog.i("Deep Link Value was not found in DeepLink data");
                }

                AppsFlyerAnalytics.this.sendDeepLinkResult(deepLinkResult);
            }
        });
    }

    /**
     * Repeats the FOUND and non-null checks, so the method stays correct if it is called from
     * elsewhere.
     */
    private void sendDeepLinkResult(DeepLinkResult deepLinkResult) {
        if (deepLinkResult.getStatus() == DeepLinkResult.Status.FOUND) {
            DeepLink deepLinkObj = deepLinkResult.getDeepLink();
            if (deepLinkObj != null) {
                boolean isDeferred = Boolean.TRUE.equals(deepLinkObj.isDeferred());
                // Deferred links report 11 and direct links report 12, sent as the string in
                // is_deferred.
                int deferredCode = isDeferred ? 11 : 12;
                JSONObject startParams = deepLinkObj.getClickEvent();

                try {
                    JSONObject reportParams = new JSONObject();
                    // A null click event throws here. The catch below handles it, so neither the
                    // callback nor the report happens.
                    Iterator<String> keys = startParams.keys();

                    // Map click-event keys to the names used in the report
                    while(keys.hasNext()) {
                        String strOldKey = keys.next();
                        String strLowerKey = strOldKey.toLowerCase();
                        String strNewKey;
                        // Matching ignores case. "channel" and "af_channel" both become Channel,
                        // "Campaign" becomes Campaign and "CAMPAIGN_ID" becomes CampaignID; other
                        // keys keep their original spelling. When two keys map to the same name,
                        // the later one in iteration order wins.
                        if (!"channel".equals(strLowerKey) && !"af_channel".equals(strLowerKey)) {
                            if ("campaign".equals(strLowerKey)) {
                                strNewKey = "Campaign";
                            } else if ("campaign_id".equals(strLowerKey)) {
                                strNewKey = "CampaignID";
                            } else {
                                strNewKey = strOldKey;
                            }
                        } else {
                            strNewKey = "Channel";
                        }

                        // optString stores every value as text; nested objects become their JSON
                        // text.
                        reportParams.put(strNewKey, startParams.optString(strOldKey));
                    }

                    reportParams.put("is_deferred", String.valueOf(deferredCode));
                    // Overwrites any CampaignID taken from the click event with the deep link's
                    // own campaign id.
                    reportParams.put("CampaignID", deepLinkObj.getCampaignId());
                    reportParams.put("Deeplink_result", "13");
                    // The plugin callback receives the raw click event as extra_json_ and runs
                    // before the renamed report is sent.
                    INTLExtendResult extendResult = new INTLExtendResult(1301, 0, INTL_APPSFLYER_CHANNEL, "onDeepLinkResult");
                    extendResult.ret_msg_ = "success";
                    extendResult.extra_json_ = startParams.toString();
                    IT.onPluginRetCallback(1301, extendResult, IT.createSequenceId());
                    this.reportDeepLinkResult(reportParams);
                } catch (Exception e) {
                    INTLLog.i("Error happened when getting deeplink result, message:" + e.getMessage());
                }

            }
        }
    }

    /**
     * Flattens the JSON object into a string map, with each value read through optString, and
     * reports it as the UADeeplink event. A null argument sends nothing.
     */
    private void reportDeepLinkResult(JSONObject param) {
        if (param != null) {
            HashMap<String, String> reportParams = new HashMap<>(param.length());
            Iterator<String> iterator = param.keys();

            while(iterator.hasNext()) {
                String key = iterator.next();
                String value = param.optString(key);
                reportParams.put(key, value);
            }

            INTLSDK.Analytics.reportAFDeepLinkEvent("UADeeplink", reportParams, "");
        }
    }
}
