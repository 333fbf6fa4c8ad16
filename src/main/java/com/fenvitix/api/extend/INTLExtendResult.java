package com.fenvitix.api.extend;

import com.fenvitix.api.INTLResult;

/** The result of a plug-in's extend call, naming the channel and the method that answered. */
public class INTLExtendResult extends INTLResult {
    public String channel_;
    public String extend_method_name_;
    /**
     * Starts as "". channel_ and extend_method_name_ stay exactly as passed, null included.
     */
    public String extra_json_ = "";

    /**
     * ret_msg_ becomes "" and third_code_ 0 through INTLResult's chained constructors.
     */
    public INTLExtendResult(int method_id, int ret_code, String channel, String extend_method_name) {
        super(method_id, ret_code);
        this.channel_ = channel;
        this.extend_method_name_ = extend_method_name;
    }

    @Override
    public String toString() {
        return "INTLExtendResult{channel_='" + channel_ + "', extend_method_name_='" + extend_method_name_
                + "', extra_json_='" + extra_json_ + "', " + super.toString() + "}";
    }
}
