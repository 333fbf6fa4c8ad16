/*
 * A generic listener that is handed one result of type T.
 */
package com.fenvitix.api;

public interface INTLResultCallback<T> {
    void onResult(T result);
}
