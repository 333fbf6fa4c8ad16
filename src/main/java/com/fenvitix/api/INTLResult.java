/*
 * Carries one call's outcome: its method id, return code, a third-party code and a message. The
 * two shorter constructors chain into the four-argument one, so an omitted message becomes "" and
 * an omitted third code becomes 0; toString prints all four fields.
 */
package com.fenvitix.api;

/** The outcome of an SDK call, as reported to observers. */
public class INTLResult {
    public int method_id_;
    public int ret_code_;
    public String ret_msg_ = "";
    public int third_code_;

    public INTLResult(int method_id, int ret_code) {
        this(method_id, ret_code, "");
    }

    public INTLResult(int method_id, int ret_code, String ret_msg) {
        this(method_id, ret_code, 0, ret_msg);
    }

    public INTLResult(int method_id, int ret_code, int third_code, String ret_msg) {
        this.method_id_ = method_id;
        this.ret_code_ = ret_code;
        this.third_code_ = third_code;
        this.ret_msg_ = ret_msg;
    }

    @Override
    public String toString() {
        return "INTLResult{method_id_=" + method_id_ + ", ret_code_=" + ret_code_ + ", third_code_=" + third_code_
                + ", ret_msg_='" + ret_msg_ + "'}";
    }
}
