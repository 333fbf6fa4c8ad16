/*
 * Fetches game data from a remote API and turns each response into a domain model wrapped in an
 * arrow Either. Each network method runs on the IO dispatcher and wraps the call in Either.catch,
 * so a thrown exception becomes a Left. That Left is logged and then converted with mcErrorMapper.
 * The game-info and whole-init-info methods also check the response code, re-parse the untyped
 * payload through Moshi, and report analytics events for each outcome.
 */
package com.tencent.overseas.core.data.repository.impl

import arrow.core.Either
import arrow.core.raise.either
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tencent.overseas.core.data.mapper.McErrorMapper
import com.tencent.overseas.core.data.model.GameInfoResponse
import com.tencent.overseas.core.data.model.WholeInitInfoResponse
import com.tencent.overseas.core.data.remote.ApiService
import com.tencent.overseas.core.data.repository.GameRepository
import com.tencent.overseas.core.model.data.ActivityItem
import com.tencent.overseas.core.model.data.Game
import com.tencent.overseas.core.model.data.GameEnvInfo
import com.tencent.overseas.core.model.data.GameInfo
import com.tencent.overseas.core.model.data.NotificationConfig
import com.tencent.overseas.core.model.data.TransferActivityInfo
import com.tencent.overseas.core.model.data.WholeInitInfo
import com.tencent.overseas.core.model.error.McError
import com.tencent.overseas.core.util.analytics.McAnalytics
import com.tencent.overseas.core.util.log.McLogger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GameRepositoryImpl @Inject constructor(
    private val apiService: ApiService,
    private val mcErrorMapper: McErrorMapper,
) : GameRepository {
    /**
     * KClass.simpleName is nullable, so this tag may be null.
     */
    private val tag = GameRepositoryImpl::class.simpleName

    /**
     * Always returns Right. The list is localGame followed by getFakeGames, whose body adds
     * nothing, so the result holds exactly one game.
     */
    override suspend fun getGames(): Either<McError, List<Game>> = either {
        buildList {
            add(localGame)
            addAll(getFakeGames())
        }
    }

    /**
     * Built once when the repository is constructed, so every getGames call returns this same Game
     * instance.
     */
    private val localGame = Game(
        gameId = "21k164",
        openid = "4E197366A2322048",
        type = 6,
        nickname = "local-config",
        ctStream = "https://stream.example",
    )

    private fun getFakeGames(): List<Game> {
        return buildList {
        }
    }

    override suspend fun getGameEnvInfo(
        packageName: String,
        currentVersion: String,
    ): Either<McError, GameEnvInfo> =
        withContext(Dispatchers.IO) {
            Either.catch {
                val response = apiService.getGameEnvInfo(packageName, currentVersion)
                val result: GameEnvInfo = response.data.toDomain()
                result
            }.onLeft {
                McLogger.i(tag, "getGameEnvInfo error: $it")
            }.mapLeft(mcErrorMapper)
        }

    override suspend fun getGameInfo(gameId: String, languageKey: String, tokenKey: String): Either<McError, GameInfo> =
        withContext(Dispatchers.IO) {
            Either.catch {
                val response = apiService.getGameInfo(gameId, tokenKey)
                // Code 50008 throws, so it ends as a Left, and code 0 is parsed. Any other code is
                // treated as a Right offline GameInfo rather than an error. For example, code
                // 50001 returns GameInfo(isOffline = true) here, while getWholeInitInfo parses it.
                val result = if (response.code == 50008) {
                    McAnalytics.reportEvent("mc_error_mc_get_gameinfo_forbidden")
                    throw McError.GameForbidden
                } else if (response.code == 0) {
                    // response.data is untyped, so it is serialized back to JSON with a generic
                    // adapter and then parsed with the GameInfoResponse adapter. A new Moshi
                    // instance is built for each step on every call.
                    val json = Moshi.Builder().add(
                        KotlinJsonAdapterFactory(),
                    ).build().adapter(Any::class.java).toJson(response.data)
                    val res = Moshi.Builder().add(
                        KotlinJsonAdapterFactory(),
                    ).build().adapter(GameInfoResponse::class.java).fromJson(json)
                    // fromJson returns null when the JSON is the literal null, and that case
                    // becomes a RemoteJsonInfoError Left.
                    res?.toDomain(languageKey) ?: throw McError.RemoteJsonInfoError
                } else {
                    McAnalytics.reportEvent("mc_error_mc_get_gameinfo_offline")
                    GameInfo(isOffline = true)
                }
                result
            }.onLeft {
                // This runs for every Left, so a forbidden response reports both the forbidden
                // event and this network event.
                McAnalytics.reportEvent("mc_error_mc_get_gameinfo_network")
                McLogger.i(tag, "getGameInfo error: $it")
            }.mapLeft(mcErrorMapper)
        }

    override suspend fun getNotificationConfig(
        gameId: String,
        languageKey: String,
        tokenKey: String,
    ): Either<McError, NotificationConfig> =
        withContext(Dispatchers.IO) {
            Either.catch {
                // Unlike getGameInfo, response.code is not checked here, and data is mapped
                // directly.
                val response = apiService.getNotificationConfig(gameId, tokenKey)
                val result: NotificationConfig =
                    response.data.toDomain(languageKey)
                result
            }.onLeft {
                McLogger.i(tag, "getNotificationConfig error: $it")
            }.mapLeft(mcErrorMapper)
        }

    override suspend fun getGameActivities(gameId: String, deviceId: String, tokenKey: String): Either<McError, List<ActivityItem>> =
        withContext(Dispatchers.IO) {
            Either.catch {
                val response = apiService.getGameActivities(gameId, deviceId, tokenKey)
                val result: List<ActivityItem> =
                    response.data.toDomain()
                result
            }.onLeft {
                McLogger.i(tag, "getGameActivities error: $it")
            }.mapLeft(mcErrorMapper)
        }

    override suspend fun getTransferActivityInfo(
        gameId: String,
        languageKey: String,
        openid: String,
        deviceId: String,
        tokenKey: String,
    ): Either<McError, TransferActivityInfo> = withContext(Dispatchers.IO) {
        Either.catch {
            // The openid is passed between gameId and deviceId, an order that differs from this
            // method's parameters.
            val response = apiService.getTransferActivities(gameId, openid, deviceId, tokenKey)
            val result: TransferActivityInfo = response.data.toDomain(languageKey)
            result
        }.onLeft {
            McLogger.i(tag, "getTransferActivityInfo error: $it")
        }.mapLeft(mcErrorMapper)
    }

    override suspend fun getWholeInitInfo(
        tokenKey: String?,
        gameId: String,
        languageKey: String,
        soc: String,
        socAlias: String,
        model: String,
    ): Either<McError, WholeInitInfo> = withContext(Dispatchers.IO) {
        Either.catch {
            // A null tokenKey is sent as an empty token rather than failing. The pkg and channel
            // values are fixed.
            val response = apiService.getWholeInitInfo(
                gameId = gameId,
                pkg = "com.levelinfinite.sgameGlobal.cloud",
                channel = "1.0.1",
                soc = soc,
                socAlias = socAlias,
                model = model,
                token = tokenKey ?: "",
            )
            val result: WholeInitInfo

            // Only 0 and 50001 yield a result here. Every code other than these and 50008 throws
            // NetworkError, so this method has no offline fallback at this step.
            if (response.code == 50008) {
                McAnalytics.reportEvent("mc_error_mc_get_wholegameinfo_forbidden")
                throw McError.GameForbidden
            } else if (response.code == 0 || response.code == 50001) {
                // both codes carry a payload to parse
                val json = Moshi.Builder().add(
                    KotlinJsonAdapterFactory(),
                ).build().adapter(Any::class.java).toJson(response.data)
                val res = Moshi.Builder().add(
                    KotlinJsonAdapterFactory(),
                ).build().adapter(WholeInitInfoResponse::class.java).fromJson(json)

                result = res?.toDomain(languageKey) ?: run {
                    McAnalytics.reportEvent("mc_error_mc_get_wholegameinfo_wrongjson")
                    throw McError.RemoteJsonInfoError
                }
            } else {
                McAnalytics.reportEvent("mc_error_mc_get_wholegameinfo_network")
                throw McError.NetworkError
            }
            result
        }.onLeft {
            McLogger.i(tag, "getWholeInitInfo error: $it")
        }.onRight {
            // A successful parse can still describe an offline game, so offline and success are
            // reported as separate events.
            if (it.gameInfo.isOffline) {
                McAnalytics.reportEvent("mc_error_mc_get_wholegameinfo_offline")
            } else {
                McAnalytics.reportEvent("mc_error_mc_get_wholegameinfo_success")
            }
        }.mapLeft(mcErrorMapper)
    }
}
