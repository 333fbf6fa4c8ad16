/*
 * Combines the optional sub-responses of one initialization payload into a single WholeInitInfo.
 * Each part is converted on its own, and an absent part becomes null or a fixed default. The
 * notification config is converted separately and then merged into the game info with copy.
 */
package com.tencent.overseas.core.data.model

import com.squareup.moshi.Json
import com.tencent.overseas.core.model.data.GameInfo
import com.tencent.overseas.core.model.data.McVersionInfo
import com.tencent.overseas.core.model.data.WholeInitInfo
import com.tencent.overseas.core.model.error.McError

data class WholeInitInfoResponse(
    @Json(name = "EnvRsp")
    val gameEnvInfoResponse: GameEnvInfoResponse?,
    @Json(name = "AuthRsp")
    val authResponse: AuthResponse?,
    @Json(name = "NotificationRsp")
    val notificationConfigResponse: NotificationConfigResponse?,
    @Json(name = "FSRRsp")
    val fsrSupportResponse: FsrSupportResponse?,
    @Json(name = "VersionRsp")
    val mcVersionInfoResponse: McVersionInfoResponse?,
    @Json(name = "GameInfoRsp")
    val gameInfoResponse: GameInfoResponse?,
) {
    /**
     * languageKey is passed on to the game-info and notification conversions, and
     * RemoteJsonInfoError can come out of those sub-conversions.
     */
    @Throws(McError.RemoteJsonInfoError::class)
    fun toDomain(languageKey: String): WholeInitInfo {
        val game = gameEnvInfoResponse?.toDomain()?.toGame()
        val auth = authResponse?.toDomain()
        // An absent FSR response reports FSR as unsupported.
        val fsrSupport = fsrSupportResponse?.canFSR ?: false

        // An absent version response becomes McVersionInfo(true, 0, ""), so this value is never
        // null.
        val versionInfo = mcVersionInfoResponse?.toDomain() ?: McVersionInfo(true, 0, "")
        val gameInfo = gameInfoResponse?.toDomain(languageKey) ?: GameInfo(true)
        val notification = notificationConfigResponse?.toDomain(languageKey)
        // Any notificationConfig already on gameInfo is replaced by the separately converted
        // value, which is null when NotificationRsp is absent.
        return WholeInitInfo(
            game = game,
            auth = auth,
            isFSRSupport = fsrSupport,
            mcVersionInfo = versionInfo,
            gameInfo =
                gameInfo.copy(
                    notificationConfig = notification,
                ),
        )
    }
}
