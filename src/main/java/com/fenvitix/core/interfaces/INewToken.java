/*
 * A listener told each time a new push token arrives.
 */
package com.fenvitix.core.interfaces;

public interface INewToken {
    void onNewToken(String token);
}
