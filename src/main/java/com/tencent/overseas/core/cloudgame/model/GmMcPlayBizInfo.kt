package com.tencent.overseas.core.cloudgame.model

/**
 * The biz info a wait-queue entry carries as JSON; szCloudGameTag names the game.
 */
data class GmMcPlayBizInfo(val szCloudGameTag: String?)
