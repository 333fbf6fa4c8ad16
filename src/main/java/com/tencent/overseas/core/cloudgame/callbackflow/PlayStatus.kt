/*
 * Turns a cloud-game play session's status listener callbacks into a Flow of PlaySessionEvent
 * values. The listener is registered first, then onListenerAdded runs, and the producer suspends
 * until the collector stops, at which point the listener is detached. Loading progress emits
 * LoadingStart once per loading cycle, followed by the percentages. The loading-finished status
 * sends a data-channel command over HTTP and, whatever the outcome, emits LoadingFinished after a
 * pause. Errors go to analytics and, when non-null, are forwarded as OnPlayError.
 */
package com.tencent.overseas.core.cloudgame.callbackflow

import com.tencent.gamematrix.gmcg.api.GmCgApiService
import com.tencent.gamematrix.gmcg.api.GmCgDcEventRequest
import com.tencent.gamematrix.gmcg.api.GmCgError
import com.tencent.gamematrix.gmcg.api.GmCgPlayStatus
import com.tencent.gamematrix.gmcg.api.GmCgPlayStatusListener
import com.tencent.gamematrix.gmcg.sdk.GmCgPlaySession
import com.tencent.overseas.core.cloudgame.util.compactErrMsg
import com.tencent.overseas.core.model.event.PlaySessionEvent
import com.tencent.overseas.core.model.event.PlaySessionEvent.PlayStatus
import com.tencent.overseas.core.util.analytics.McAnalytics
import com.tencent.overseas.core.util.log.McLogger

import java.util.HashMap

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import org.json.JSONObject

/**
 * CG原始回调 => Flow
 */
internal fun playStatusCallbackFlow(
    playSession: GmCgPlaySession,
    onListenerAdded: () -> Unit
): Flow<PlaySessionEvent> = callbackFlow {
    val tag = "playStatusCallbackFlow"
    McLogger.i(tag, "setPlayStatusListener")
    // Shared between the listener callbacks and the delayed coroutine; resetting it lets the next
    // loading cycle emit LoadingStart again.
    var loadingStartFlag = false

    // Runs in the callbackFlow's scope, so closing the flow during the 2500 ms delay cancels it
    // and nothing is sent; the delay starts only once the HTTP request reports back.
    fun onLoadingFinished() = launch {
        delay(2500)
        loadingStartFlag = false
        McAnalytics.reportEvent("mc_play_loading_finished")
        trySend(PlayStatus.LoadingFinished)
    }

    // Registered before onListenerAdded runs, so callbacks caused by the caller's follow-up work
    // reach this listener.
    playSession.setPlayStatusListener(object : GmCgPlayStatusListener {
        override fun onGmCgPlayStatusUpdate(playStatus: GmCgPlayStatus?, data: Any?) {
            McLogger.i(tag, " onGmCgPlayStatusUpdate: ${playStatus?.statusCode}")
            val code = playStatus?.statusCode
            when (code) {
                GmCgPlayStatus.StatusRTCConnected.statusCode -> {
                    McLogger.i(tag, " onStatusRTCConnected")
                }

                GmCgPlayStatus.StatusFirstFramedRendered.statusCode -> {
                    McLogger.i(tag, " onStatusFirstFramedRendered")
                    playSession.sendAppMonitorReq(0)

                }

                GmCgPlayStatus.StatusLoadingFinished.statusCode -> {
                    McLogger.i(tag, "onStatusLoadingFinished")
                    val dcEventRequest = object : GmCgDcEventRequest {
                        override fun provideDcEventCmd(): String {
                            return "CMD_FORCE_RESTART_GAME"
                        }

                        override fun generateDcEventDataToSend(): String {
                            return JSONObject().put("cmd", "CMD_FORCE_RESTART_GAME").toString()
                        }
                    }

                    // Both the error and success callbacks lead to onLoadingFinished, so
                    // LoadingFinished follows whether or not the request succeeds.
                    playSession.sendDcEventRequestThroughHttp(
                        dcEventRequest, object : GmCgApiService.ActionResultListener {
                            override fun onActionResult(error: GmCgError?) {
                                onLoadingFinished()
                            }

                            override fun onActionSucceed() {
                                onLoadingFinished()
                            }
                        })
                    // Sent at once, before the HTTP result, so collectors see progress 100 ahead
                    // of the delayed LoadingFinished.
                    trySend(PlayStatus.LoadingProgressUpdate(100))
                }

                GmCgPlayStatus.StatusStopped.statusCode -> {
                    McLogger.i(tag, "onStatusStopped")
                }

                GmCgPlayStatus.StatusGameConfigGot.statusCode -> {
                    McLogger.i(tag, "onStatusGameConfigGot")
                }

                GmCgPlayStatus.StatusStreamQualityConfigGot.statusCode -> {
                    McLogger.i(tag, "onStatusStreamQualityConfigGot")
                    trySend(PlayStatus.StreamQualityConfigGot)
                }
            }
        }

        override fun onGmCgPlayError(gmCgError: GmCgError?) {
            McLogger.i(tag, "onGmCgPlayError," + gmCgError?.compactErrMsg())
            // Null errors or null fields become empty strings, so the analytics map always carries
            // all four keys.
            val param = HashMap<String, String>().apply {
                put("errCode", gmCgError?.errorCode?.toString().orEmpty())
                put("subErrorCode", gmCgError?.subErrorCode?.toString().orEmpty())
                put("errorMsg", gmCgError?.errorMsg.orEmpty())
                put("subErrorMsg", gmCgError?.subErrorMsg.orEmpty())
            }
            McAnalytics.reportEvent("mc_error_cg_platform", param)
            // A null error is still reported to analytics but produces no flow event.
            gmCgError?.let {
                trySend(PlaySessionEvent.OnPlayError(it.errorCode, it.compactErrMsg()))
            }
        }

        override fun onGmCgPlayLoadingProgressUpdate(
            playStatus: GmCgPlayStatus?,
            percent: Int,
            resumed: Boolean
        ) {
            // For progress callbacks of 10 and then 40, the flow emits LoadingStart,
            // LoadingProgressUpdate(10) and LoadingProgressUpdate(40).
            if (!loadingStartFlag) {
                loadingStartFlag = true
                trySend(PlayStatus.LoadingStart)
            }
            // The result of trySend is ignored, so an event the channel cannot accept is dropped
            // rather than waited for.
            trySend(PlayStatus.LoadingProgressUpdate(percent))
        }

        override fun onGmCgPlayEventVoiceSwitched(enable: Boolean) {
            trySend(PlayStatus.VoiceSwitched(enable))
        }

        override fun onGmCgPlayEventGpsSwitched(enable: Boolean) {
            trySend(PlayStatus.GpsSwitched(enable))
        }
    })
    onListenerAdded.invoke()
    // Keeps the producer alive until the collector cancels or the channel closes, then clears the
    // session's listener so no callbacks arrive after the flow ends.
    awaitClose {
        McLogger.i(tag, "callbackFlow finish")
        playSession.setPlayStatusListener(null)
    }
}
