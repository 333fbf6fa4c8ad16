/*
 * Checks how getMyWaitQueueCallbackFlow turns a GmCgApiService wait-queue answer into one
 * GetPlayQueueInfoEvent. Server answers synchronously from inside getMyWaitQueue, and first()
 * takes the event the flow emits. On success, the event holds the first queue entry whose JSON has
 * a szCloudGameTag equal to the game's id, or null. On failure, it holds the error code and the
 * compact message.
 */
package com.tencent.overseas.core.cloudgame.callbackflow

import com.tencent.gamematrix.gmcg.api.GmCgApiService
import com.tencent.gamematrix.gmcg.api.GmCgError
import com.tencent.gamematrix.gmcg.api.model.GmCgPlayQueueInfo
import com.tencent.overseas.HostRunner
import com.tencent.overseas.core.cloudgame.callbackflow.apiservice.GetPlayQueueInfoEvent
import com.tencent.overseas.core.cloudgame.callbackflow.apiservice.getMyWaitQueueCallbackFlow
import com.tencent.overseas.core.cloudgame.util.compactErrMsg
import com.tencent.overseas.core.model.data.GameInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class GetMyWaitQueueTest {
    /** The game server's answer to the wait-queue request. */
    private class Server(val answer: (GmCgApiService.GetMyWaitQueueResultListener) -> Unit) : GmCgApiService() {
        override fun getMyWaitQueue(listener: GmCgApiService.GetMyWaitQueueResultListener) = answer(listener)
    }

    private val game = GameInfo("mc-game-7")

    private fun queue(vararg bizInfos: String) = bizInfos.map { GmCgPlayQueueInfo(it) }

    private suspend fun answer(list: List<GmCgPlayQueueInfo>) =
        getMyWaitQueueCallbackFlow(Server { it.onGotMyWaitQueue(list) }, game).first()

    @Test
    fun successCarriesTheFirstEntryOfTheGameOrNull() = runTest {
        // The other tag and the empty string are skipped without failing. Of the two matching
        // entries, the first one, at index 2, is returned by identity.
        val entries = queue("""{"szCloudGameTag":"other"}""", "", """{"szCloudGameTag":"mc-game-7"}""",
            """{"szCloudGameTag":"mc-game-7","extra":1}""")
        assertSame(entries[2], (answer(entries) as GetPlayQueueInfoEvent.Success).playQueueInfo)
        // With only the two non-matching entries, or with none at all, success carries null.
        assertEquals(GetPlayQueueInfoEvent.Success(null), answer(entries.take(2)))
        assertEquals(GetPlayQueueInfoEvent.Success(null), answer(emptyList()))
    }

    @Test
    fun failureCarriesTheCodeAndCompactMessage() = runTest {
        // The event's code is the first constructor argument, 503; its message is compactErrMsg of
        // the whole error.
        val error = GmCgError(503, 2, "busy", "queue closed")
        val event = getMyWaitQueueCallbackFlow(Server { it.onGotFail(error) }, game).first()
        assertEquals(GetPlayQueueInfoEvent.Fail(503, error.compactErrMsg()), event)
    }
}
