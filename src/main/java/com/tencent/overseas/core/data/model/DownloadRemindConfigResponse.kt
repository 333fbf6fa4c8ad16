package com.tencent.overseas.core.data.model

import com.squareup.moshi.Json
import com.tencent.overseas.core.model.data.DownloadRemindConfig

data class DownloadRemindConfigResponse(
    @Json(name = "sDownloadURL") val sDownloadURL: String,
    @Json(name = "sTimeUpDownloadURL") val sTimeUpDownloadURL: String,
    @Json(name = "sUnusableDownloadURL") val sUnusableDownloadURL: String,
    @Json(name = "sExitDownloadURL") val sExitDownloadURL: String,
    @Json(name = "sSidebarDownloadURL") val sSidebarDownloadURL: String,
    @Json(name = "sDailyLoginDownloadURL") val sDailyLoginDownloadURL: String,
    @Json(name = "sAccumulateTimeDownloadURL") val sAccumulateTimeDownloadURL: String,
    @Json(name = "sQueueDownloadURL") val sQueueDownloadURL: String,
    @Json(name = "enableDaily") val enableDaily: Boolean,
    @Json(name = "dailyRange") val dailyRange: List<Int>,
    @Json(name = "enableFirstDay") val enableFirstDay: Boolean,
    @Json(name = "enableDailyFirstGameLaunch") val enableDailyFirstGameLaunch: Boolean,
    @Json(name = "enableDeviceMode") val enableDeviceMode: Boolean,
    @Json(name = "DeviceMinRom") val deviceMinRom: Double,
    @Json(name = "DeviceMinRAM") val deviceMinRAM: Double,
    @Json(name = "enableDifferentType") val enableDifferentType: Boolean,
    @Json(name = "iDifferentTypeTimeFrame") val iDifferentTypeTimeFrame: Int,
    @Json(name = "enableStrongRemindBefore") val enableStrongRemindBefore: Boolean,
    @Json(name = "sRemindBeforeURL") val sRemindBeforeURL: String,
    @Json(name = "enableStrongRemindAfter") val enableStrongRemindAfter: Boolean,
    @Json(name = "sRemindAfterURL") val sRemindAfterURL: String,
    @Json(name = "sBadNetworkStartupHardDownloadURL") val sBadNetworkStartupHardDownloadURL: String,
    @Json(name = "sBadNetworkStartupSoftDownloadURL") val sBadNetworkStartupSoftDownloadURL: String,
    @Json(name = "sBadNetworkInGameSoftDownloadURL") val sBadNetworkInGameSoftDownloadURL: String
) {
    // Each scenario URL falls back to sDownloadURL only when it is the empty string, and a
    // whitespace-only value is kept. For example, sQueueDownloadURL "" with sDownloadURL "A" gives
    // "A". sDownloadURL, sRemindBeforeURL and sRemindAfterURL have no fallback.
    // enableDifferentType is not passed on by itself. With false and a frame of 30 the result is
    // 2147483647, and with true it stays 30.
    fun toDomain(): DownloadRemindConfig = DownloadRemindConfig(
        sDownloadURL = sDownloadURL,
        sTimeUpDownloadURL = sTimeUpDownloadURL.ifEmpty { sDownloadURL },
        sUnusableDownloadURL = sUnusableDownloadURL.ifEmpty { sDownloadURL },
        sExitDownloadURL = sExitDownloadURL.ifEmpty { sDownloadURL },
        sSidebarDownloadURL = sSidebarDownloadURL.ifEmpty { sDownloadURL },
        sDailyLoginDownloadURL = sDailyLoginDownloadURL.ifEmpty { sDownloadURL },
        sAccumulateTimeDownloadURL = sAccumulateTimeDownloadURL.ifEmpty { sDownloadURL },
        sQueueDownloadURL = sQueueDownloadURL.ifEmpty { sDownloadURL },
        sBadNetworkStartupHardDownloadURL = sBadNetworkStartupHardDownloadURL.ifEmpty { sDownloadURL },
        sBadNetworkStartupSoftDownloadURL = sBadNetworkStartupSoftDownloadURL.ifEmpty { sDownloadURL },
        sBadNetworkInGameSoftDownloadURL = sBadNetworkInGameSoftDownloadURL.ifEmpty { sDownloadURL },
        enableDaily = enableDaily,
        dailyRange = dailyRange,
        enableFirstDay = enableFirstDay,
        enableDailyFirstGameLaunch = enableDailyFirstGameLaunch,
        enableDeviceMode = enableDeviceMode,
        deviceMinRom = deviceMinRom,
        deviceMinRAM = deviceMinRAM,
        // if enableDifferentType is false, iDifferentTypeTimeFrame is set to Int.MAX_VALUE
        iDifferentTypeTimeFrame = if (enableDifferentType) iDifferentTypeTimeFrame else Int.MAX_VALUE,
        enableStrongRemindBefore = enableStrongRemindBefore,
        sRemindBeforeURL = sRemindBeforeURL,
        enableStrongRemindAfter = enableStrongRemindAfter,
        sRemindAfterURL = sRemindAfterURL,
    )
}
