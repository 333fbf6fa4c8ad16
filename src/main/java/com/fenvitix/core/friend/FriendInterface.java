/*
 * Defines the calls a friend channel answers. Each call takes INTLBaseParams, so its outcome can
 * be tied to the call's sequence id and method id.
 */
package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/** A friend channel plug-in: share, message and friend list. */
public interface FriendInterface {
    boolean isBackendSupported(INTLBaseParams baseParams, int channel);

    void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    void queryFriends(INTLBaseParams baseParams, int channel, int max, boolean force);

    boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo req);
}
