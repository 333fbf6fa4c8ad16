// Stand-in for the AppsFlyer attribution SDK: receives the result of deep link resolution.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
