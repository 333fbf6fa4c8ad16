/*
 * Tests playStatusCallbackFlow, which registers a listener on the play session and turns its
 * callbacks into PlaySessionEvent values. DrivenSession captures the listener and each DC event
 * request with its result listener, so a test can fire SDK callbacks and answer requests by hand.
 * collect() gathers the flow into events in backgroundScope, where it is cancelled when the test
 * ends. The flow's start lambda counts into started.
 */
package com.tencent.overseas.core.cloudgame.callbackflow

import androidx.activity.ComponentActivity
import com.appsflyer.AppsFlyerLib
import com.fenvitix.api.INTLSDK
import com.tencent.gamematrix.gmcg.api.GmCgApiService
import com.tencent.gamematrix.gmcg.api.GmCgDcEventRequest
import com.tencent.gamematrix.gmcg.api.GmCgError
import com.tencent.gamematrix.gmcg.api.GmCgPlayStatus
import com.tencent.gamematrix.gmcg.api.GmCgPlayStatusListener
import com.tencent.gamematrix.gmcg.sdk.GmCgPlaySession
import com.tencent.overseas.HostRunner
import com.tencent.overseas.core.cloudgame.util.compactErrMsg
import com.tencent.overseas.core.model.event.PlaySessionEvent
import com.tencent.overseas.core.model.event.PlaySessionEvent.PlayStatus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(HostRunner::class)
class PlayStatusCallbackFlowTest {
    /** The session as the cloud-game SDK drives it: the test holds its listener and its requests. */
    private class DrivenSession : GmCgPlaySession() {
        /**
         * Set back to null once the flow closes, which the switch test checks.
         */
        var listener: GmCgPlayStatusListener? = null
        /**
         * Each entry pairs a request with the listener the test uses to answer it.
         */
        val requests = mutableListOf<Pair<GmCgDcEventRequest, GmCgApiService.ActionResultListener>>()
        override fun setPlayStatusListener(listener: GmCgPlayStatusListener?) {
            this.listener = listener
        }
        override fun sendDcEventRequestThroughHttp(request: GmCgDcEventRequest, resultListener: GmCgApiService.ActionResultListener) {
            requests += request to resultListener
        }
    }

    private val session = DrivenSession()
    private val events = mutableListOf<PlaySessionEvent>()
    private var started = 0

    /**
     * Unconfined on the test scheduler: the listener is registered before collect() returns, and
     * each emission lands in events at once, while delays run on virtual time.
     */
    private fun TestScope.collect() = backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) {
        playStatusCallbackFlow(session) { started++ }.toList(events)
    }

    @Test
    fun eachLoadingCycleStartsOnceAndFinishes2500msAfterTheRestartAnswer() = runTest {
        collect()
        assertEquals(1, started)
        val listener = session.listener!!
        // The first progress update also emits LoadingStart. StatusLoadingFinished emits progress
        // 100 and sends a CMD_FORCE_RESTART_GAME request, but holds LoadingFinished back.
        listener.onGmCgPlayLoadingProgressUpdate(null, 10, false)
        listener.onGmCgPlayLoadingProgressUpdate(null, 60, false)
        listener.onGmCgPlayStatusUpdate(GmCgPlayStatus.StatusLoadingFinished, null)
        assertEquals(listOf(PlayStatus.LoadingStart, PlayStatus.LoadingProgressUpdate(10),
            PlayStatus.LoadingProgressUpdate(60), PlayStatus.LoadingProgressUpdate(100)), events)

        val (request, answer) = session.requests.single()
        assertEquals("CMD_FORCE_RESTART_GAME", request.provideDcEventCmd())
        assertEquals("CMD_FORCE_RESTART_GAME", JSONObject(request.generateDcEventDataToSend()).getString("cmd"))
        // Even a failed answer starts the wait: at 2499 ms progress 100 is still last, and by 2501
        // ms LoadingFinished has been emitted.
        answer.onActionResult(GmCgError(1, 0, "refused", ""))
        advanceTimeBy(2499)
        assertEquals(PlayStatus.LoadingProgressUpdate(100), events.last())
        advanceTimeBy(2)
        assertEquals(PlayStatus.LoadingFinished, events.last())

        // After LoadingFinished, a new cycle emits LoadingStart again, and a successful answer
        // leads to the same 2500 ms wait.
        events.clear()
        listener.onGmCgPlayLoadingProgressUpdate(null, 5, false)
        listener.onGmCgPlayStatusUpdate(GmCgPlayStatus.StatusLoadingFinished, null)
        session.requests.last().second.onActionSucceed()
        advanceTimeBy(2501)
        assertEquals(listOf(PlayStatus.LoadingStart, PlayStatus.LoadingProgressUpdate(5),
            PlayStatus.LoadingProgressUpdate(100), PlayStatus.LoadingFinished), events)
    }

    @Test
    fun switchesPassThroughAndClosingRemovesTheListener() = runTest {
        val collecting = collect()
        val listener = session.listener!!
        listener.onGmCgPlayStatusUpdate(GmCgPlayStatus.StatusStreamQualityConfigGot, null)
        listener.onGmCgPlayStatusUpdate(GmCgPlayStatus.StatusGameConfigGot, null)
        listener.onGmCgPlayEventVoiceSwitched(true)
        listener.onGmCgPlayEventGpsSwitched(false)
        // StreamQualityConfigGot passes through, GameConfigGot emits nothing, and the voice and
        // GPS switches each carry their flag.
        assertEquals(listOf(PlayStatus.StreamQualityConfigGot, PlayStatus.VoiceSwitched(true), PlayStatus.GpsSwitched(false)), events)

        // runCurrent lets the cancellation finish so the session's listener has been cleared
        // before the check.
        collecting.cancel()
        runCurrent()
        assertNull(session.listener)
    }

    @Test
    fun errorsAreReportedAndOnlyRealOnesAreSent() = runTest {
        // INTLSDK is initialised with an activity before any error is fired, and each error is
        // then expected as an mc_error_cg_platform log.
        INTLSDK.initialize(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        collect()
        val error = GmCgError(4001, 17, "stream lost", "peer closed")
        session.listener!!.onGmCgPlayError(error)
        // The event keeps code 4001 and the compact message, while the report holds all four error
        // fields as strings.
        assertEquals(listOf(PlaySessionEvent.OnPlayError(4001, error.compactErrMsg())), events)
        val reported = AppsFlyerLib.getInstance().getLoggedEvent("mc_error_cg_platform")
        assertEquals(listOf("4001", "17", "stream lost", "peer closed"),
            listOf("errCode", "subErrorCode", "errorMsg", "subErrorMsg").map { reported[it] })

        // A null error emits no event but is still reported, with all four fields empty.
        session.listener!!.onGmCgPlayError(null)
        assertEquals(1, events.size)
        val reportedNull = AppsFlyerLib.getInstance().getLoggedEvent("mc_error_cg_platform")
        assertEquals(List(4) { "" }, listOf("errCode", "subErrorCode", "errorMsg", "subErrorMsg").map { reportedNull[it] })
    }
}
