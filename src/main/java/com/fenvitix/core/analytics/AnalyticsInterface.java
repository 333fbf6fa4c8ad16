/*
 * Defines what an analytics channel provides: setup, event and revenue reports tagged with a
 * sequence id, a user-acquisition id, login and logout hooks, and a switch that stops collection.
 */
package com.fenvitix.core.analytics;

import com.fenvitix.api.auth.INTLAuthResult;

import java.util.HashMap;

/** An analytics channel plug-in, registered with INTLAnalytics under its channel name. */
public interface AnalyticsInterface {
    void init();

    void reportEvent(String seqID, String eventName, HashMap<String, String> params, String extraJson);

    void reportRevenue(String seqID, String eventName, String revenue, String currency, HashMap<String, String> params, String extraJson);

    String getUAID();

    void onLoginNotify(INTLAuthResult authResult);

    void onLogoutNotify();

    void setCollectionStop(boolean isStop);
}
