package com.fenvitix.api.auth;

/** A login: empty fields when nobody is logged in. */
public class INTLAuthResult {
    public String openid_ = "";
    /**
     * Stays 0 unless set; the tests set 1 to mark a first login.
     */
    public int first_login_;
    public int method_id_;

    @Override
    public String toString() {
        return "INTLAuthResult{openid_='" + openid_ + "', first_login_=" + first_login_ + ", method_id_=" + method_id_ + "}";
    }
}
