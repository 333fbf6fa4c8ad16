/*
 * One wait-queue lookup outcome: Success with the matching entry or null, or Fail with the SDK
 * error.
 */
package com.tencent.overseas.core.cloudgame.callbackflow.apiservice

import com.tencent.gamematrix.gmcg.api.model.GmCgPlayQueueInfo

sealed interface GetPlayQueueInfoEvent {

    data class Success(val playQueueInfo: GmCgPlayQueueInfo?) : GetPlayQueueInfoEvent

    data class Fail(val errorCode: Int, val errorMsg: String) : GetPlayQueueInfoEvent
}
