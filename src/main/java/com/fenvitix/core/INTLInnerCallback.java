package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

/** A callback inside the SDK: onNotify with the data asked for, onResult when it fails. */
public interface INTLInnerCallback<T> {
    void onNotify(T data);

    /**
     * IT.queryBitmap calls exactly one of onNotify and onResult per call.
     */
    void onResult(INTLResult result);
}
