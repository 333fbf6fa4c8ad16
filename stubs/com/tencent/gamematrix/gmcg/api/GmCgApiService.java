// Stand-in for the cloud-game SDK (a game server and stream renderer, not rebuilt here): the game server's API. With no server here the user waits in no queue, so the queue it
// answers is empty.
package com.tencent.gamematrix.gmcg.api;

import com.tencent.gamematrix.gmcg.api.model.GmCgPlayQueueInfo;

import java.util.Collections;
import java.util.List;

public class GmCgApiService {
    public interface ActionResultListener {
        void onActionResult(GmCgError error);

        void onActionSucceed();
    }

    public interface GetMyWaitQueueResultListener {
        void onGotMyWaitQueue(List<GmCgPlayQueueInfo> list);

        void onGotFail(GmCgError gmCgError);
    }

    public void getMyWaitQueue(GetMyWaitQueueResultListener listener) {
        listener.onGotMyWaitQueue(Collections.<GmCgPlayQueueInfo>emptyList());
    }
}
