/*
 * Connects plugin calls to the AppsFlyer SDK: it reads the device's AppsFlyer ID, logs invites and
 * purchase events, and builds a shareable invite link. Each public method takes a JSON parameter
 * string and a sequence id, and reports its outcome through IT.onPluginRetCallback under observer
 * 1301 with that id. Every method needs INTLSDK.getActivity() to be non-null and otherwise reports
 * ret_code 3. Invite-link generation is asynchronous: the public call returns at once, and the URL
 * arrives later in a listener, which also forwards the link parameters to an analytics deep-link
 * event.
 */
package com.fenvitix.extend;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerExtend {

    /**
     * Only logs; the class keeps no fields, so every call reads the current activity afresh.
     */
    public AppsFlyerExtend(String seq_id) {
        INTLLog.i("[ " + seq_id + "] AppsFlyerExtend initialize");
    }

    /**
     * jsonString is not read. The ID is both returned and delivered in ret_msg_; a null or empty
     * ID becomes "" with ret_code 3, so callers always get a non-null string.
     */
    public String getAppsFlyerUID(String jsonString, String seq_id) {
        INTLLog.i("[ " + seq_id + "] AppsFlyerExtend getAppsFlyerUID");

        String afUID = "";
        Activity activity = INTLSDK.getActivity();
        if(activity == null) {
            INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
        } else {
            afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        }

        // Normalizing null here keeps the isEmpty check below from throwing.
        if(afUID == null){
            afUID = "";
        }

        int ret_code = 0;
        if(afUID.isEmpty()) {
            ret_code = 3;
        }
        INTLExtendResult result = new INTLExtendResult(1301, ret_code, "AppsFlyer", "getAppsFlyerUID");
        result.ret_msg_ = afUID;
        IT.onPluginRetCallback(1301, result, seq_id);

        return afUID;
    }

    /**
     * Returns "" immediately; the real URL or error reaches the caller only through the 1301
     * callback that generateInviteUrl's listener fires later.
     */
    public String generateInviteLinkUrl(String jsonString, String seq_id) {
        INTLLog.i("[ " + seq_id + "] AppsFlyerExtend generateInviteLinkUrl" + " paramsJson : " + jsonString);

        this.generateInviteUrl(jsonString, seq_id);

        return "";
    }

    /**
     * Reads "channel" and "referrerId" from the JSON. A parse failure leaves both as "", and the
     * invite is still logged with those empty values. The callback echoes the input JSON in
     * ret_msg_, and the method always returns null.
     */
    public String logInvite(String jsonString, String seq_id) {
        INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "logInvite");
        result.ret_msg_ = jsonString;
        INTLLog.i("[ " + seq_id + "] AppsFlyerExtend logInvite" + " paramsJson : " + jsonString);

        String referrerId = "";
        String channel = "";

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            channel = jsonObj.optString("channel");
            referrerId = jsonObj.optString("referrerId");
        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }
        // referrerId is put even when empty, so the logged invite always carries that key.
        HashMap<String, String> customData = new HashMap<String, String>();
        customData.put("referrerId", referrerId);
        Activity activity = INTLSDK.getActivity();
        if(activity == null) {
            INTLLog.e("logInvite error, INTLSDK.getActivity() is null");
            result.ret_code_ = 3;
        } else {
            ShareInviteHelper.logInvite(activity.getApplicationContext(), channel, customData);
        }
        IT.onPluginRetCallback(1301, result, seq_id);
        return null;
    }

    /**
     * Every top-level JSON key becomes an event value, converted to its string form by optString,
     * so {"price":9.99} is sent as "9.99". The event name is fixed to "af_purchase" whatever the
     * input holds, and malformed JSON sends the event with no values.
     */
    public String logEvent(String jsonString, String seq_id) {
        INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "logEvent");
        result.ret_msg_ = jsonString;
        INTLLog.i("[ " + seq_id + "] AppsFlyerExtend logEvent" + " paramsJson : " + jsonString);

        Map<String, Object> eventValues = new HashMap<String, Object>();

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObj.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObj.optString(key);
                eventValues.put(key, value);
            }
        } catch (JSONException e) {
            INTLLog.i("appsFlyerLogEvent JSONException : " + e);
        }

        Activity activity = INTLSDK.getActivity();
        if(activity == null) {
            INTLLog.e("logEvent error, INTLSDK.getActivity() is null");
            result.ret_code_ = 3;
        } else {
            AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), "af_purchase", eventValues);
        }
        IT.onPluginRetCallback(1301, result, seq_id);
        return null;
    }

    /**
     * With no activity it reports ret_code 3 and returns without building a link.
     */
    private void generateInviteUrl(String params, String seq_id) {
        if(INTLSDK.getActivity() == null) {
            INTLLog.e("generateInviteUrl error, INTLSDK.getActivity() is null");
            IT.onPluginRetCallback(1301, new INTLExtendResult(1301, 3, "AppsFlyer", "generateInviteLinkUrl"), seq_id);
            return;
        }
        // The generator is created before parsing, so the campaign and channel setters after the
        // try block still run when the JSON is malformed.
        Context applicationContext = INTLSDK.getActivity().getApplicationContext();
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(applicationContext);
        JSONObject userInfo = new JSONObject();
        String channel = "";
        String campaign = "";
        try {
            JSONObject jsonObj = new JSONObject(params);
            campaign = jsonObj.optString("campaign");
            channel = jsonObj.optString("channel");
            // Copies every key into userInfo for the analytics report, but only keys other than
            // exact "campaign"/"channel" into link parameters. Example:
            // {"campaign":"spring","CHANNEL":"chat","lvl":"5"} adds CHANNEL=chat and lvl=5 as link
            // parameters, because the skip test is case-sensitive. userInfo gets Campaign=spring,
            // Channel=chat and lvl=5. The link's campaign is "spring" and its channel "", since
            // optString("channel") is also case-sensitive.
            try {
                Iterator<String> iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObj.optString(key);
                    INTLLog.i("Parameter for generateInviteUrl:" + key + "=" + value);
                    if(!"campaign".equals(key) && !"channel".equals(key)) {
                        linkGenerator.addParameter(key, value);
                    }
                    if("channel".equals(key.toLowerCase())) {
                        key = "Channel";
                    } else if ("campaign".equals(key.toLowerCase())) {
                        key = "Campaign";
                    }
                    userInfo.put(key, value);
                }
            } catch (Exception e) {
                // stop copying parameters, the id parameters below are still added
            }

            // These identifiers are put after the caller's keys, so a caller key with the same
            // name is replaced in userInfo by these values.
            Activity activity = INTLSDK.getActivity();
            String afUid = "";
            if(activity == null) {
                INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
            } else {
                afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            }

            if(afUid == null) {
                afUid = "";
            }

            // deep_link_sub10 and af_sub3 both carry the AppsFlyer ID, deep_link_sub9 and af_sub2
            // both carry the guest id, and af_sub1 carries the login openid, or "" when there is
            // none.
            linkGenerator.addParameter("deep_link_sub10", afUid);
            // The guest-id lookup gets its own fresh sequence id from IT.createSequenceId instead
            // of reusing seq_id.
            String guestId = IT.getGuestId(IT.createSequenceId());
            linkGenerator.addParameter("deep_link_sub9", guestId);

            userInfo.put("deep_link_sub10", afUid);
            userInfo.put("deep_link_sub9", guestId);


            //openid
            String openid = INTLSDK.Auth.getAuthResult().openid_;
            if (openid == null) {
                openid = "";
            }
            linkGenerator.addParameter("af_sub1", openid);
            linkGenerator.addParameter("af_sub2", guestId);
            linkGenerator.addParameter("af_sub3", afUid);

            userInfo.put("af_sub1", openid);
            userInfo.put("af_sub2", guestId);
            userInfo.put("af_sub3", afUid);

        } catch (JSONException e) {
            // A parse failure skips every caller and identifier parameter, yet the link is still
            // generated, with empty campaign and channel.
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }
        linkGenerator.setCampaign(campaign);
        linkGenerator.setChannel(channel);

        INTLLog.i("Link params:" + linkGenerator.getUserParams().toString());
        // The listener captures seq_id and userInfo. Whichever of its two methods runs first
        // reports the result to the caller and then sends the analytics event.
        linkGenerator.generateLink(applicationContext, new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                INTLLog.i("Share invite link: " + s);
                INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "generateInviteLinkUrl");
                // An empty link string counts as failure with ret_code 3, and the success flag
                // passed to the report is derived from ret_code_ still being 0.
                if(TextUtils.isEmpty(s)) {
                    INTLLog.i("[INTLExtendAppsFlyer] appsFlyer Invite link url is nil");
                    result.ret_code_ = 3;
                }
                result.ret_msg_ = s;
                IT.onPluginRetCallback(1301, result, seq_id);
                reportOneLinkGeneratingResponse(result.ret_code_ == 0, s, userInfo);
            }

            @Override
            public void onResponseError(String s) {
                INTLLog.i("onResponseError called : " + s);
                // Errors use ret_code 9999 with the SDK's message in ret_msg_, and the report is
                // always marked as failed.
                INTLExtendResult result = new INTLExtendResult(1301, 9999, "AppsFlyer", "generateInviteLinkUrl");
                result.ret_msg_ = s;
                IT.onPluginRetCallback(1301, result, seq_id);
                reportOneLinkGeneratingResponse(false, s, userInfo);
            }
        });
    }

    /**
     * Flattens params into string pairs, adds the outcome and sends a "UADeeplink" event. Success
     * adds the generated URL under af_one_link_generated with Deeplink_result "11"; failure adds
     * only Deeplink_result "12", so the error text is not included.
     */
    private void reportOneLinkGeneratingResponse(boolean isSuccess, String afShareUrl, JSONObject params) {
        if(params == null) {
            return;
        }
        // The length is only a capacity hint. optString turns nested values into their JSON text.
        HashMap<String, String> extra = new HashMap<>(params.length());
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.optString(key);
            extra.put(key, value);
        }
        if(isSuccess) {
            extra.put("af_one_link_generated", afShareUrl);
            extra.put("Deeplink_result", "11");
        } else {
            extra.put("Deeplink_result", "12");
        }
        INTLSDK.Analytics.reportAFDeepLinkEvent("UADeeplink" , extra, "");
    }
}
