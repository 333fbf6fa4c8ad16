// Stand-in for the cloud-game SDK (a game server and stream renderer, not rebuilt here): what a play session reports to the app.
package com.tencent.gamematrix.gmcg.api;

public interface GmCgPlayStatusListener {
    void onGmCgPlayStatusUpdate(GmCgPlayStatus playStatus, Object data);

    void onGmCgPlayError(GmCgError gmCgError);

    void onGmCgPlayLoadingProgressUpdate(GmCgPlayStatus playStatus, int percent, boolean resumed);

    void onGmCgPlayEventVoiceSwitched(boolean enable);

    void onGmCgPlayEventGpsSwitched(boolean enable);
}
