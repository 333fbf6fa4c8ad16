package com.fenvitix.api.auth;

public class INTLAuth {
    /**
     * The current login. Logins are kept by the SDK's auth channels, and this app ships none, so
     * nobody is logged in: the result is empty, never null.
     */
    public static INTLAuthResult getAuthResult() {
        // A new object on every call, so callers may change it freely.
        return new INTLAuthResult();
    }
}
