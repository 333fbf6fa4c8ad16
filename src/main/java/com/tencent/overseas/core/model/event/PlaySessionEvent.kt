/*
 * Events that a play session emits: PlayStatus steps for loading and feature switches, or
 * OnPlayError with a code and a message. Because the types are sealed, a when over them can be
 * exhaustive.
 */
package com.tencent.overseas.core.model.event

sealed interface PlaySessionEvent {
    sealed interface PlayStatus : PlaySessionEvent {
        data object LoadingStart : PlayStatus
        data class LoadingProgressUpdate(val percent: Int) : PlayStatus
        data object LoadingFinished : PlayStatus
        data object StreamQualityConfigGot : PlayStatus
        data class VoiceSwitched(val enable: Boolean) : PlayStatus
        data class GpsSwitched(val enable: Boolean) : PlayStatus
    }

    data class OnPlayError(val errorCode: Int, val errorMsg: String) : PlaySessionEvent
}
