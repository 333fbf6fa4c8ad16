/*
 * Checks that InappReviewManager gathers the events of every helper in its map into
 * ReviewEventsHolder. A collector is subscribed before startWork runs. After startWork returns,
 * the list must hold every event the helpers emitted. The dummy helper from
 * InappReviewManagerModule adds no events, as the expected count shows.
 */
package com.tencent.overseas.core.inappreview.manager

import com.tencent.overseas.HostRunner
import com.tencent.overseas.core.inappreview.helper.InappReviewHelper
import com.tencent.overseas.core.inappreview.helper.ReviewEvent
import com.tencent.overseas.core.inappreview.manager.di.InappReviewManagerModule
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class InappReviewManagerTest {
    @Test
    fun publishesEveryHelpersEventsAndCompletesWhenAllHelpersComplete() = runTest {
        val holder = ReviewEventsHolder()
        val events = mutableListOf<ReviewEvent>()
        // The unconfined dispatcher starts collecting before startWork runs, so no event is
        // missed. backgroundScope cancels the collection when the test body ends, so runTest does
        // not wait for the flow to finish.
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { holder.reviewEvents.toList(events) }
        val twice = object : InappReviewHelper {
            override fun startWork() = flowOf(ReviewEvent.ReviewProcessed, ReviewEvent.ReviewProcessed)
        }
        val once = object : InappReviewHelper {
            override fun startWork() = flowOf(ReviewEvent.ReviewProcessed)
        }
        // Helpers are keyed by name. Two real helpers emit two events and one event, and the dummy
        // helper is included to show that it emits nothing.
        val helpers = mapOf(
            "twice" to twice,
            "once" to once,
            "dummyHelper" to InappReviewManagerModule().provideDummyInappReviewHelper(),
        )

        InappReviewManager(helpers, holder).startWork()

        // Two events from twice plus one from once make three, all collected by the time startWork
        // returns.
        assertEquals(List(3) { ReviewEvent.ReviewProcessed }, events)
    }
}
