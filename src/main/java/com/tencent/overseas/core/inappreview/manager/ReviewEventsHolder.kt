/*
 * Shared broadcast point for the whole process: the manager writes review events into it and
 * observers read from it.
 */
package com.tencent.overseas.core.inappreview.manager

import com.tencent.overseas.core.inappreview.helper.ReviewEvent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

@Singleton
class ReviewEventsHolder @Inject constructor() {
    /**
     * There is no replay, and the 64 extra slots use DROP_OLDEST, so tryEmit never fails; any
     * event sent while nobody is collecting is lost.
     */
    private val _events =
        MutableSharedFlow<ReviewEvent>(
            extraBufferCapacity = 64,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    val reviewEvents: SharedFlow<ReviewEvent> = _events

    internal fun addReviewEvent(event: ReviewEvent) = _events.tryEmit(event)
}
