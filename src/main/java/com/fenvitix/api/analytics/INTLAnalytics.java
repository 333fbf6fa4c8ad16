package com.fenvitix.api.analytics;

import com.fenvitix.analytics.AppsFlyerAnalytics;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The analytics channels the SDK registered, by channel name. */
public class INTLAnalytics {
    /**
     * LinkedHashMap keeps insertion order, so reportEvent reaches channels in the order init
     * registered them.
     */
    private static final Map<String, AnalyticsInterface> sChannels = new LinkedHashMap<>();

    /** Creates, initialises and registers every analytics plug-in the app ships. */
    public static void init() {
        // Each init builds a new plug-in and replaces the previous one under the same key.
        AnalyticsInterface appsFlyer = new AppsFlyerAnalytics();
        appsFlyer.init();
        sChannels.put(AppsFlyerAnalytics.INTL_APPSFLYER_CHANNEL, appsFlyer);
    }

    public static AnalyticsInterface getChannel(String channel) {
        return sChannels.get(channel);
    }

    /** Hands the event to every registered channel. */
    public static void reportEvent(String eventName, HashMap<String, String> params) {
        for (AnalyticsInterface channel : sChannels.values()) {
            // Each channel gets its own fresh sequence id and an empty extraJson.
            channel.reportEvent(IT.createSequenceId(), eventName, params, "");
        }
    }

    /**
     * Only the AppsFlyer channel. A missing channel is logged as a warning and the event is
     * dropped.
     */
    public static void reportAFDeepLinkEvent(String eventName, HashMap<String, String> params, String extraJson) {
        AnalyticsInterface appsFlyer = sChannels.get(AppsFlyerAnalytics.INTL_APPSFLYER_CHANNEL);
        if (appsFlyer == null) {
            INTLLog.w("AppsFlyer channel is not registered, " + eventName + " is not reported");
            return;
        }
        appsFlyer.reportEvent(IT.createSequenceId(), eventName, params, extraJson);
    }

    /** The channel's id for this app instance, or "" when that channel is not registered. */
    public static String getInstanceID(String channel) {
        AnalyticsInterface analytics = sChannels.get(channel);
        return analytics != null ? analytics.getUAID() : "";
    }

    /** The channel's id for this installation, or "" when that channel is not registered. */
    public static String getInstallationID(String channel) {
        // Same value as getInstanceID: both come from the channel's getUAID.
        return getInstanceID(channel);
    }
}
