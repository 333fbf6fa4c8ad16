// Stand-in for the AppsFlyer attribution SDK: why a deep link could not be resolved.
package com.appsflyer.deeplink;

public enum DeepLinkError {
    UNEXPECTED
}
