/*
 * Watches the cloud game's login, logout and register notices on the play session's event stream.
 * For each notice it updates the held user info, the analytics openid, a first-login date store
 * and the session, which gets the openid with device traits and a new-registration flag. A login
 * made through intlSDKLogin is saved as JSON. dcLoginEventFlow compares each debounced login event
 * with that saved login and, on a match, replays it to the session instead of emitting the event.
 * Register and login notices may come in either order, so two fields hold the unpaired half until
 * its partner arrives.
 */
package com.tencent.overseas.core.domain.usecase.cloudgame

import arrow.core.Either

import com.squareup.moshi.Moshi
import com.tencent.overseas.core.cloudgame.CloudGameInfoHolder
import com.tencent.overseas.core.cloudgame.PlaySessionManager
import com.tencent.overseas.core.cloudgame.model.GameUserInfo
import com.tencent.overseas.core.cloudgame.model.IntlGameLoginInfo
import com.tencent.overseas.core.cloudgame.model.getIntlGameLoginInfo
import com.tencent.overseas.core.cloudgame.model.IntlLoginChannel
import com.tencent.overseas.core.domain.usecase.cloudgame.mapper.IntlLoginChannelMapper
import com.tencent.overseas.core.model.event.PlaySessionEvent
import com.tencent.overseas.core.util.SystemUtil
import com.tencent.overseas.core.util.getAvailableInternalRomInGB
import com.tencent.overseas.core.util.getSysProperty
import com.tencent.overseas.core.util.analytics.McAnalytics
import com.tencent.overseas.core.util.date.getCurrentDateStr
import com.tencent.overseas.core.util.extension.toJsonObject
import com.tencent.overseas.core.util.extension.tryGetString
import com.tencent.overseas.core.util.log.McLogger
import com.tencent.overseas.core.util.storage.LocalStorageManager

import javax.inject.Inject

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.onEach

import org.json.JSONObject

class GameLoginUseCase @Inject constructor(
  private val moshi: Moshi,
  private val systemUtil: SystemUtil,
  internal val playSessionManager: PlaySessionManager,
  private val localStorageManager: LocalStorageManager,
  private val cloudGameInfoHolder: CloudGameInfoHolder,
  private val intlLoginChannelMapper: IntlLoginChannelMapper,
) {
  private val tag = "GameLoginUseCase"
  /**
   * Set when a register notice arrives with no unpaired login held; the next login then sends its
   * openid flagged as a new registration.
   */
  private var needSendNewRegistration = false
  /**
   * Openid of the last login not yet paired with a register notice; a later register resends it
   * with the new-registration flag, then empties it.
   */
  private var candidateRegisterOpenid = ""

  /**
   * The two onEach stages run for every session event before filtering, so bookkeeping happens
   * even for events that are never emitted. The 2000 ms debounce keeps only the last login event
   * of a burst, and each survivor is then checked against the saved login.
   */
  @OptIn(FlowPreview::class)
  val dcLoginEventFlow: Flow<PlaySessionEvent.DcEvent.DcLoginEvent> = playSessionManager.eventSharedFlow
    .tryUpdateGameOpenid()
    .tryClearLocalGameLoginInfo()
    .filterIsInstance<PlaySessionEvent.DcEvent.DcLoginEvent>()
    .debounce(2000L)
    .filterLocalGameLoginInfo()

  fun intlSDKLogin(
    intlLoginChannel: IntlLoginChannel,
    userId: String,
    extraParam: String = "",
  ): IntlGameLoginInfo? {
    // Returns null, leaving the session and storage untouched, when there is no game config or its
    // gameId is null.
    val fenviTixLoginInfo = cloudGameInfoHolder.gameConfigInfo
      ?.let { it.gameId?.let { cgId -> getIntlGameLoginInfo(cgId, intlLoginChannel, userId, extraParam) } }
      ?: return null
    playSessionManager.intlSDKLogin(fenviTixLoginInfo)
    // Saved so that later login events for the same game and channel are answered from it by
    // filterLocalGameLoginInfo.
    updateLocalFenviTixLoginInfo(fenviTixLoginInfo)
    return fenviTixLoginInfo
  }

  fun notifyGameLoginFailed() {
    McLogger.i(tag, "notifyGameLoginFailed")
    val dcMsgJson = JSONObject()
      .put("data", JSONObject())
      .put("type", "CG_GAME_EVENT_LOGIN_FAILED")
      .toString()
    playSessionManager.notifyGameDcEvent(dcMsgJson)
  }

  private fun Flow<PlaySessionEvent>.tryUpdateGameOpenid() =
    onEach {
      when (it) {
        is PlaySessionEvent.DcEvent.GameNotifyEvent.UserLogout -> {
          updateGameUserInfo("")
          McAnalytics.updateOpenid("")
          sendGameOpenidToInitializer("")
          // The held login belongs to the user who left, so a later register waits for the next login.
          candidateRegisterOpenid = ""
        }
        is PlaySessionEvent.DcEvent.GameNotifyEvent.UserLoginInfo -> {
          updateGameUserInfo(it.openid)
          updateLocalGameUserFirstLoginDate(it.openid)
          McAnalytics.updateOpenid(it.openid)
          // Example: register first sets needSendNewRegistration, so a login with "abc" sends
          // "abc" flagged true here. With login "abc" first, it is sent unflagged and held, and
          // the later register resends it flagged true.
          if (needSendNewRegistration) {
            sendGameOpenidToInitializer(it.openid, true)
            candidateRegisterOpenid = ""
            needSendNewRegistration = false
          } else {
            sendGameOpenidToInitializer(it.openid)
            candidateRegisterOpenid = it.openid
          }
        }
        is PlaySessionEvent.DcEvent.GameNotifyEvent.UserRegister -> {
          if (candidateRegisterOpenid.isNotEmpty()) {
            sendGameOpenidToInitializer(candidateRegisterOpenid, true)
            candidateRegisterOpenid = ""
            needSendNewRegistration = false
          } else {
            needSendNewRegistration = true
          }
        }
        else -> Unit
      }
    }

  private fun Flow<PlaySessionEvent>.tryClearLocalGameLoginInfo() =
    onEach {
      // Placed after tryUpdateGameOpenid in the chain, so a logout resets user info first and then
      // empties the saved login.
      if (it is PlaySessionEvent.DcEvent.GameNotifyEvent.UserLogout) {
        clearLocalFenviTixLoginInfo()
      }
    }

  private fun updateGameUserInfo(openid: String) {
    cloudGameInfoHolder.gameConfigInfo?.let {
      // Labelled return leaves the whole function, so nothing changes when the config has no
      // gameId.
      if (it.gameId == null) return@updateGameUserInfo
      if (openid.isEmpty()) {
        cloudGameInfoHolder.setGameUserInfo(null)
      } else {
        // With no device id, a non-empty openid leaves the previously held user info in place.
        cloudGameInfoHolder.getDeviceId()?.let { deviceId ->
          cloudGameInfoHolder.setGameUserInfo(GameUserInfo(deviceId, openid))
        }
      }
    }
  }

  private fun sendGameOpenidToInitializer(openid: String, isNewRegistration: Boolean = false) {
    // Nothing is sent unless both the gameId and the token are present.
    val cgId = cloudGameInfoHolder.gameConfigInfo?.gameId ?: return
    val sIdentity = cloudGameInfoHolder.tokenInfo?.token ?: return
    val data = JSONObject()
      .put("suid", cgId)
      .put("sIdentity", sIdentity)
      .put("sGameOpenid", openid)
      .put("isNewRegistration", isNewRegistration)
      .put("sSoc", getDeviceSoc())
      .put("sSocAlias", getDeviceSocAlias())
      .put("sModel", getDeviceModel())
      .put("isValidDevice", if (isDeviceMatchedDownloadConfig()) 1 else 0)
    val dcMsgJson = JSONObject()
      .put("data", data)
      .put("cmd", "CMD_MC_UPDATE_USER_INFO")
      .toString()
    McLogger.i(tag, "updateGameOpenidToInitializer")
    playSessionManager.sendDcEventRequest("CMD_MC_UPDATE_USER_INFO", dcMsgJson)
  }

  private fun updateLocalGameUserFirstLoginDate(openid: String) {
    // Openid-to-date map kept as one JSON string; an empty object is used when toJsonObject
    // returns null.
    val userLoginDateMap =
      localStorageManager.getKVasString(".overseas.game.user.first.login.date", "##").toJsonObject() ?: JSONObject()
    // Writes only when the openid has no entry, so the first date is kept. A login on a later day
    // leaves "01/02/2024"-style dates already stored unchanged.
    userLoginDateMap.tryGetString(openid) ?: run {
      userLoginDateMap.put(openid, getCurrentDateStr("dd/MM/yyyy"))
        .toString()
        .let { localStorageManager.putKVasString(".overseas.game.user.first.login.date", it) }
    }
  }

  // Login events that match a saved login are answered with that login instead of being passed on.
  private fun Flow<PlaySessionEvent.DcEvent.DcLoginEvent>.filterLocalGameLoginInfo() =
    object : Flow<PlaySessionEvent.DcEvent.DcLoginEvent> {
      override suspend fun collect(collector: FlowCollector<PlaySessionEvent.DcEvent.DcLoginEvent>) {
        // A matched event is consumed here and never reaches the collector; unmatched ones pass
        // through in order.
        this@filterLocalGameLoginInfo.collect {
          val localFenviTixLoginInfo = getMatchedLocalFenviTixLoginInfo(it)
          if (localFenviTixLoginInfo != null) {
            McLogger.i(tag, "got matched LocalFenviTixLoginInfo,$it to $localFenviTixLoginInfo")
            playSessionManager.intlSDKLogin(localFenviTixLoginInfo)
          } else {
            collector.emit(it)
          }
        }
      }
    }

  internal fun getMatchedLocalFenviTixLoginInfo(dcLoginEvent: PlaySessionEvent.DcEvent.DcLoginEvent): IntlGameLoginInfo? {
    val cgId = cloudGameInfoHolder.gameConfigInfo?.gameId
    val localFenviTixLoginInfo = getLocalFenviTixLoginInfo()
    // Needs a current gameId, a readable saved login, and the same game and channel on both sides.
    return if (cgId != null && localFenviTixLoginInfo != null && isMatchDcEvent(localFenviTixLoginInfo, cgId, dcLoginEvent)) {
      localFenviTixLoginInfo
    } else {
      null
    }
  }

  private fun getLocalFenviTixLoginInfo(): IntlGameLoginInfo? {
    val json = localStorageManager.getKVasString(".overseas.intl.game.logininfo", "")
    // Any exception from parsing, such as after the value was cleared or holds bad JSON, becomes
    // null.
    return Either.catch { moshi.adapter(IntlGameLoginInfo::class.java).fromJson(json) }.getOrNull()
  }

  private fun updateLocalFenviTixLoginInfo(fenviTixLoginInfo: IntlGameLoginInfo) {
    moshi.adapter(IntlGameLoginInfo::class.java).toJson(fenviTixLoginInfo)
      .let { localStorageManager.putKVasString(".overseas.intl.game.logininfo", it) }
  }

  private fun clearLocalFenviTixLoginInfo() {
    localStorageManager.putKVasString(".overseas.intl.game.logininfo", "")
  }

  private fun isMatchDcEvent(
    localFenviTixLoginInfo: IntlGameLoginInfo,
    cgId: String,
    dcEvent: PlaySessionEvent.DcEvent.DcLoginEvent
  ): Boolean {
    // The event's channel comes from the mapper and is compared with the saved login by name only.
    val currentLoginChannel = intlLoginChannelMapper.invoke(dcEvent)

    return localFenviTixLoginInfo.gameId == cgId &&
      currentLoginChannel.name == localFenviTixLoginInfo.loginChannelName
  }

  /**
   * Cached in local storage after the first read. An empty system property is stored as empty, so
   * the property is read again on every call.
   */
  private fun getDeviceSoc() =
    localStorageManager.getKVasString(".overseas.device.soc", "").takeIf { it.isNotEmpty() }
      ?: getSysProperty("ro.board.platform", "").also { localStorageManager.putKVasString(".overseas.device.soc", it) }

  private fun getDeviceSocAlias() =
    localStorageManager.getKVasString(".overseas.device.socalias", "").takeIf { it.isNotEmpty() }
      ?: run {
        getSysProperty("ro.product.board", "").also { localStorageManager.putKVasString(".overseas.device.socalias", it) }
      }

  private fun getDeviceModel() =
    localStorageManager.getKVasString(".overseas.device.model", "").takeIf { it.isNotEmpty() }
      ?: run {
        getSysProperty("ro.product.model", "").also { localStorageManager.putKVasString(".overseas.device.model", it) }
      }

  private fun isDeviceMatchedDownloadConfig(): Boolean {
    // A missing ROM or RAM threshold counts the device as matching.
    val requiredRom = cloudGameInfoHolder.gameInfo?.downloadRemindConfig?.deviceMinAvailableRomInGB ?: return true
    val requiredRam = cloudGameInfoHolder.gameInfo?.downloadRemindConfig?.deviceMinRAMInGB ?: return true
    val availableRom = getAvailableInternalRomInGB()
    // Cached RAM is parsed from text; unparsable or absent text falls back to total memory, which
    // is then cached.
    val availableRam = localStorageManager.getKVasString(".overseas.device.ram.in.gb", "").toDoubleOrNull() ?: systemUtil.getTotalMemInGB().also {
      localStorageManager.putKVasString(".overseas.device.ram.in.gb", it.toString())
    }

    // Strict comparison: with 4 GB required and exactly 4.0 available, the device does not match.
    return availableRom > requiredRom && availableRam > requiredRam
  }
}
