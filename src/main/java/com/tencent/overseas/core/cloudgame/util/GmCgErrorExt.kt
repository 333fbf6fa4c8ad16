package com.tencent.overseas.core.cloudgame.util

import com.tencent.gamematrix.gmcg.api.GmCgError

/**
 * One line with both codes and both messages, for logs and events.
 */
fun GmCgError.compactErrMsg(): String = "[$errorCode/$subErrorCode] ${errorMsg.orEmpty()} | ${subErrorMsg.orEmpty()}"
