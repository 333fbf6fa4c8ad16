// Stand-in for the AppsFlyer attribution SDK: a resolved deep link, read from its click event.
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject clickEvent;
    private final Boolean deferred;

    public DeepLink(JSONObject clickEvent, Boolean deferred) {
        this.clickEvent = clickEvent;
        this.deferred = deferred;
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }

    public Boolean isDeferred() {
        return deferred;
    }

    public String getDeepLinkValue() {
        return clickEvent.optString("deep_link_value", null);
    }

    public String getCampaignId() {
        return clickEvent.optString("campaign_id", null);
    }

    @Override
    public String toString() {
        return "DeepLink{clickEvent=" + clickEvent + ", isDeferred=" + deferred + "}";
    }
}
