/*
 * Runs all registered review helpers together and forwards their events to ReviewEventsHolder.
 * Dagger supplies the helpers as a map keyed by string; startWork merges their flows, logs start
 * and stop, and passes each event on.
 */
package com.tencent.overseas.core.inappreview.manager

import com.tencent.overseas.core.inappreview.helper.InappReviewHelper
import com.tencent.overseas.core.inappreview.helper.ReviewEvent
import com.tencent.overseas.core.util.log.McLogger
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class InappReviewManager @Inject constructor(
    private val reviewHelpers: Map<String, @JvmSuppressWildcards InappReviewHelper>,
    private val reviewEventsHolder: ReviewEventsHolder,
) {
    private val tag = "InappReviewManager"

    /**
     * 触发+执行InappReview
     */
    suspend fun startWork() {
        // merge collects every helper flow at the same time, so collect suspends until all of them
        // complete or the calling coroutine is cancelled.
        reviewHelpers.values.map { it.startWork() }
            .merge()
            .onStart {
                McLogger.i(tag, "startWork")
            }.onCompletion {
                McLogger.i(tag, "stopWork")
            }.onEach {
                McLogger.i(tag, "startWork onEach:$it")
                reviewEventsHolder.addReviewEvent(it)
            }.collect()
    }

}
