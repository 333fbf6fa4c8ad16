/*
 * Wraps one GmCgPlaySession. It turns the session's status callbacks into a hot shared flow of
 * PlaySessionEvent for the UI, and forwards mute and unmute to the session's audio.
 */
package com.tencent.overseas.core.cloudgame

import com.tencent.gamematrix.gmcg.sdk.GmCgPlaySession
import com.tencent.overseas.core.cloudgame.callbackflow.playStatusCallbackFlow
import com.tencent.overseas.core.model.event.PlaySessionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn

/**
 * Owns the play session: the session starts once its events are collected.
 */
class PlaySessionManager(private val playSession: GmCgPlaySession, scope: CoroutineScope) {

    /**
     * WhileSubscribed with no arguments launches the upstream when the first collector arrives and
     * cancels it when the last one leaves. Replay is 0, so a collector that joins later gets no
     * earlier events.
     */
    val eventSharedFlow: SharedFlow<PlaySessionEvent> =
        playStatusCallbackFlow(playSession) { playSession.start() }
            .shareIn(scope, SharingStarted.WhileSubscribed())

    fun mute() = playSession.setAudioMute(true)

    fun unMute() = playSession.setAudioMute(false)
}
