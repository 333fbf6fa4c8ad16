/*
 * Maps a remote activity-status payload into the domain TransferActivityInfo and records the
 * current time as the stage's reference timestamp. If a config is present and the stage is
 * non-negative, it reads that stage's entry, parses its rule JSON and picks localized rule text,
 * falling back to English. Otherwise the activity config stays null.
 */
package com.tencent.overseas.core.data.model

import com.squareup.moshi.Json
import com.tencent.overseas.core.model.data.CurrentActivityConfig
import com.tencent.overseas.core.model.data.TransferActivityInfo
import com.tencent.overseas.core.model.error.McError
import com.tencent.overseas.core.util.extension.toJsonObject
import com.tencent.overseas.core.util.extension.tryGetString

data class TransferActivitiesResponse(
    @Json(name = "iLevel")
    val currentStage: Int,

    @Json(name = "isExposing")
    val isExposing: Boolean,

    // 返回的是秒，至于毫秒，还要乘个1000
    @Json(name = "iCountDownSeconds")
    val remainTime: Long,

    @Json(name = "iTotalTime")
    val totalPlayTime: Int,

    @Json(name = "sConfig")
    val config: Config?,
) {
    /**
     * Throws RemoteJsonInfoError when the stage's rule string does not parse as JSON, or when it
     * has neither the requested language key nor "en". Without a config, minRemainTime defaults to
     * 0.
     */
    @Throws(McError.RemoteJsonInfoError::class)
    fun toDomain(languageKey: String) =
        TransferActivityInfo(
            currentStage = currentStage,
            isExposing = isExposing,
            totalRemainTime = totalPlayTime,
            minRemainTime = config?.minPlayTime ?: 0,
            stageRemainTime = remainTime,
            lastStageTimeStamp = System.currentTimeMillis(),
            currentActivityConfig =
                config
                    ?.takeIf { currentStage != -1 && currentStage >= 0 }
                    ?.let {
                        // currentStage is used directly as a zero-based index, so stage 2 reads
                        // the third entry.
                        val currentStageConfig = it.stageConfigList[currentStage]
                        val json =
                            currentStageConfig.ruleJsonString.toJsonObject()
                                ?: throw McError.RemoteJsonInfoError
                        val defaultContent = "en"
                        // Lookup goes from the requested language to "en" and then to the error;
                        // for example, a missing "fr" with "en" present gives the English text.
                        val content =
                            json.tryGetString(languageKey)
                                ?: json.tryGetString(defaultContent)
                                ?: throw McError.RemoteJsonInfoError
                        CurrentActivityConfig(
                            ruleContent = content,
                            iconUrl = it.downloadUrl,
                            backgroundConfig = currentStageConfig.backgroudImageURL.toDomain(),
                            countdownResConfig = it.numPicURL.toDomain(),
                        )
                    },
        )
}
