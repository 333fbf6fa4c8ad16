/*
 * Turns the cloud game SDK's callback-based getMyWaitQueue call into a cold Flow, so each
 * collection sends one request. On success the listener parses every queue entry's biz info and
 * emits the first entry whose cloud game tag equals the game's gamematrixId, or null if none
 * match. On failure it emits the error code and compact message. The flow never closes itself, so
 * the collector has to stop after the event it needs.
 */
package com.tencent.overseas.core.cloudgame.callbackflow.apiservice

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tencent.gamematrix.gmcg.api.GmCgApiService
import com.tencent.gamematrix.gmcg.api.GmCgError
import com.tencent.gamematrix.gmcg.api.model.GmCgPlayQueueInfo
import com.tencent.overseas.core.cloudgame.model.GmMcPlayBizInfo
import com.tencent.overseas.core.cloudgame.util.compactErrMsg
import com.tencent.overseas.core.model.data.GameInfo
import com.tencent.overseas.core.util.log.McLogger
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@OptIn(ExperimentalCoroutinesApi::class)
fun getMyWaitQueueCallbackFlow(
    gmCgApiService: GmCgApiService, gameInfo: GameInfo
): Flow<GetPlayQueueInfoEvent> = callbackFlow<GetPlayQueueInfoEvent> {
    // Built once per collection; the reflective Kotlin factory lets Moshi fill Kotlin classes
    // without generated adapters.
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    gmCgApiService.getMyWaitQueue(object : GmCgApiService.GetMyWaitQueueResultListener {
        override fun onGotMyWaitQueue(list: List<GmCgPlayQueueInfo>) {
            McLogger.i("getMyWaitQueueCallbackFlow", "sdkGetWaitQueue success")

            // First queue entry whose biz info carries this game's cloud game tag
            var playQueueInfoResult: GmCgPlayQueueInfo? = null
            for (queueInfo in list) {
                // The adapter is looked up again for every entry. An empty pBizInfo is read as JSON
                // null, so fromJson returns null and the entry is skipped; malformed JSON throws out
                // of the callback.
                val playBizInfo = moshi.adapter(GmMcPlayBizInfo::class.java)
                    .fromJson(queueInfo.pBizInfo.ifEmpty { "null" })
                if (gameInfo.gamematrixId == playBizInfo?.szCloudGameTag) {
                    playQueueInfoResult = queueInfo

                    McLogger.i("getMyWaitQueueCallbackFlow", "sdkGetWaitQueue success, queue match")
                    // Stopping here keeps the earliest match if several entries share the tag.
                    break
                }
            }
            // An empty list or no match is still sent as Success with null, never as Fail.
            trySend(GetPlayQueueInfoEvent.Success(playQueueInfoResult))
        }

        override fun onGotFail(gmCgError: GmCgError) {
            McLogger.i("getMyWaitQueueCallbackFlow", "sdkGetWaitQueue fail:${gmCgError.compactErrMsg()}")
            trySend(GetPlayQueueInfoEvent.Fail(gmCgError.errorCode, gmCgError.compactErrMsg()))
        }
    })

    // Suspends the producer so the listener can still send after the request returns; callbackFlow
    // throws if the block ends without this.
    awaitClose {
        McLogger.i("getMyWaitQueueCallbackFlow", "callbackFlow finish")
    }
}
