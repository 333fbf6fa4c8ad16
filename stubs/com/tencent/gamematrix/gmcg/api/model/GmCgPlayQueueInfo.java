// Stand-in for the cloud-game SDK (a game server and stream renderer, not rebuilt here): one entry of the user's wait queue; pBizInfo is the JSON the app queued it with.
package com.tencent.gamematrix.gmcg.api.model;

public class GmCgPlayQueueInfo {
    public String pBizInfo;

    public GmCgPlayQueueInfo(String pBizInfo) {
        this.pBizInfo = pBizInfo;
    }
}
