// Stand-in for the AppsFlyer attribution SDK: builds an invite link locally from the one-link id,
// campaign, channel and parameters instead of asking the link service.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final String oneLinkId;
    private final Map<String, String> userParams = new LinkedHashMap<>();
    private String campaign;
    private String channel;

    public LinkGenerator(String oneLinkId) {
        this.oneLinkId = oneLinkId;
    }

    public LinkGenerator addParameter(String key, String value) {
        userParams.put(key, value);
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Map<String, String> getUserParams() {
        return userParams;
    }

    public void generateLink(Context context, ResponseListener listener) {
        if (oneLinkId == null || oneLinkId.isEmpty()) {
            listener.onResponseError("no one-link id is set for app invites");
            return;
        }
        Uri.Builder link = Uri.parse("https://app.onelink.me/" + oneLinkId).buildUpon()
                .appendQueryParameter("pid", "af_app_invites")
                .appendQueryParameter("c", campaign == null ? "" : campaign)
                .appendQueryParameter("af_channel", channel == null ? "" : channel);
        for (Map.Entry<String, String> param : userParams.entrySet()) {
            link.appendQueryParameter(param.getKey(), param.getValue());
        }
        // The listener is called before generateLink returns, while the SDK answers later, once
        // its request to the link service completes.
        listener.onResponse(link.build().toString());
    }
}
