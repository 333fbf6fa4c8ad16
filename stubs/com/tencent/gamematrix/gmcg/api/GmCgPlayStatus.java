// Stand-in for the cloud-game SDK (a game server and stream renderer, not rebuilt here): the statuses a play session reports.
package com.tencent.gamematrix.gmcg.api;

public class GmCgPlayStatus {
    public static final GmCgPlayStatus StatusRTCConnected = new GmCgPlayStatus(1);
    public static final GmCgPlayStatus StatusFirstFramedRendered = new GmCgPlayStatus(2);
    public static final GmCgPlayStatus StatusLoadingFinished = new GmCgPlayStatus(3);
    public static final GmCgPlayStatus StatusStopped = new GmCgPlayStatus(4);
    public static final GmCgPlayStatus StatusGameConfigGot = new GmCgPlayStatus(5);
    public static final GmCgPlayStatus StatusStreamQualityConfigGot = new GmCgPlayStatus(6);

    private final int statusCode;

    private GmCgPlayStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
