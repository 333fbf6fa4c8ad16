// Stand-in for the cloud-game SDK (a game server and stream renderer, not rebuilt here): a data-channel command sent to the game.
package com.tencent.gamematrix.gmcg.api;

public interface GmCgDcEventRequest {
    String provideDcEventCmd();

    String generateDcEventDataToSend();
}
