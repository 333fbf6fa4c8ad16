package com.fenvitix.api;

/** What identifies one SDK call: its sequence id and method id. */
public class INTLBaseParams {
    /**
     * Public and mutable: whoever holds the params can rewrite either field.
     */
    public String seq_id_;
    public int method_id_;

    public INTLBaseParams(String seq_id, int method_id) {
        this.seq_id_ = seq_id;
        this.method_id_ = method_id;
    }
}
