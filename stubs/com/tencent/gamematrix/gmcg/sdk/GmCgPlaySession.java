// Stand-in for the cloud-game SDK (a game server and stream renderer, not rebuilt here): a plain play session. Once started it
// reports loading progress to its listener in steps up to 100 on the main thread, then
// StatusLoadingFinished; it answers every data-channel request with success and keeps the audio
// mute state it is given.
package com.tencent.gamematrix.gmcg.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.gamematrix.gmcg.api.GmCgApiService;
import com.tencent.gamematrix.gmcg.api.GmCgDcEventRequest;
import com.tencent.gamematrix.gmcg.api.GmCgPlayStatus;
import com.tencent.gamematrix.gmcg.api.GmCgPlayStatusListener;

public class GmCgPlaySession {
    private static final String TAG = "GmCgPlaySession";
    private static final int PROGRESS_STEP = 10;
    private static final long STEP_MILLIS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GmCgPlayStatusListener listener;
    private boolean audioMute = true;

    public void setPlayStatusListener(GmCgPlayStatusListener listener) {
        this.listener = listener;
    }

    public void start() {
        reportProgress(PROGRESS_STEP);
    }

    private void reportProgress(final int percent) {
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (listener == null) {
                    return;
                }
                listener.onGmCgPlayLoadingProgressUpdate(GmCgPlayStatus.StatusRTCConnected, percent, false);
                if (percent < 100) {
                    reportProgress(percent + PROGRESS_STEP);
                } else {
                    listener.onGmCgPlayStatusUpdate(GmCgPlayStatus.StatusLoadingFinished, null);
                }
            }
        }, STEP_MILLIS);
    }

    public void sendAppMonitorReq(int type) {
        Log.i(TAG, "app monitor request " + type);
    }

    public void sendDcEventRequestThroughHttp(GmCgDcEventRequest request, GmCgApiService.ActionResultListener resultListener) {
        Log.i(TAG, "dc event " + request.provideDcEventCmd() + ": " + request.generateDcEventDataToSend());
        resultListener.onActionSucceed();
    }

    public void setAudioMute(boolean mute) {
        audioMute = mute;
    }

    public boolean isAudioMute() {
        return audioMute;
    }
}
