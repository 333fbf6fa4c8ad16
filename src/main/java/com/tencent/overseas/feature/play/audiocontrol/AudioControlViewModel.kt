/*
 * Ties audio to whether anyone collects dummyState, since the shared flow never emits. The first
 * subscriber starts the upstream and onStart unmutes; once the last subscriber leaves,
 * WhileSubscribed with no stop delay cancels it and onCompletion mutes.
 */
package com.tencent.overseas.feature.play.audiocontrol

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.overseas.core.cloudgame.PlaySessionManager
import com.tencent.overseas.core.util.log.McLogger
import com.tencent.overseas.feature.play.ViewState
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

/**
 * 调整音频开关 View Model
 * 如果不需要 Voice Track，调用AudioControl 的 Dispose Event 实现音频关掉（Mute audio）
 *        需要 Voice Track 切换音频开关(Unmute/ Mute audio）
 */
class AudioControlViewModel @Inject constructor(private val playSessionManager: PlaySessionManager) :
    ViewModel() {

    private val tag = "AudioControlViewModel"

    /**
     * Element type only; nothing is ever emitted because the MutableSharedFlow is never stored.
     */
    object Dummy

    /**
     * Value stays ViewState.initial for its whole life.
     */
    val dummyState: StateFlow<Any> =
        MutableSharedFlow<Dummy>(
            replay = 0,
            extraBufferCapacity = 64,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        ).onStart {
            McLogger.i(tag, "voiceState onStart")
            // Runs again on every resubscription after a stop.
            playSessionManager.unMute()
        }.onCompletion {
            McLogger.i(tag, "voiceState onCompletion")
            // onCompletion also runs when the upstream is cancelled.
            playSessionManager.mute()
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            ViewState.initial,
        )
}
