/*
 * One shared instance fans each token out to its listeners in the order they were added. The
 * copy-on-write list lets a listener be added during delivery without breaking the loop, but that
 * listener misses the token being delivered.
 */
package com.fenvitix.core.push;

import com.fenvitix.core.interfaces.INewToken;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each new push token to every listener. */
public class PushTokenManager implements INewToken {
    private static final PushTokenManager INSTANCE = new PushTokenManager();
    private final List<INewToken> listeners = new CopyOnWriteArrayList<>();

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    public void addTokenListener(INewToken listener) {
        // contains uses equals, so adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onNewToken(String token) {
        for (INewToken listener : listeners) {
            listener.onNewToken(token);
        }
    }
}
