package com.fenvitix.api.auth;

public class INTLAuth {
    private static INTLAuthResult sAuthResult;

    /** The kept login, or an empty result when nobody is logged in; never null. */
    public static INTLAuthResult getAuthResult() {
        return sAuthResult != null ? sAuthResult : new INTLAuthResult();
    }
}
