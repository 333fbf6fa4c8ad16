/*
 * Reports to the repository whether FSR is switched on, along with hardware support from the SDK
 * manager, the session's code type, and the device SoC, SoC alias and model from local storage.
 * The device id and token in the shared cloud game info holder must be set before invoking, or no
 * request is made.
 */
package com.tencent.overseas.core.domain.usecase.report.fsr

import arrow.core.Either
import arrow.core.raise.either
import com.tencent.overseas.core.cloudgame.CloudGameInfoHolder
import com.tencent.overseas.core.cloudgame.GmcgSdkManager
import com.tencent.overseas.core.cloudgame.PlaySessionManager
import com.tencent.overseas.core.data.repository.FsrSupportRepository
import com.tencent.overseas.core.model.error.McError
import com.tencent.overseas.core.util.storage.LocalStorageManager
import javax.inject.Inject

class FsrReportUseCase @Inject constructor(
    private val fsrSupportRepository: FsrSupportRepository,
    private val cloudGameInfoHolder: CloudGameInfoHolder,
    private val gmcgSdkManager: GmcgSdkManager,
    private val playSessionManager: PlaySessionManager,
    private val storageManager: LocalStorageManager,
) {
    /**
     * Inside the either block, each raise or a Left returned through bind ends the call early with
     * that McError, and success yields Right(Unit).
     */
    suspend operator fun invoke(isFsrOpen: Boolean): Either<McError, Unit> = either {
        val deviceId = cloudGameInfoHolder.deviceId
        val tokenInfo = cloudGameInfoHolder.tokenInfo
        val token = tokenInfo?.token
        // Device id is checked before token, so when both are missing the caller gets
        // NullDeviceInfoError.
        if (deviceId == null) raise(McError.NullDeviceInfoError)
        if (token == null) raise(McError.NullTokenInfoError)
        fsrSupportRepository.postFsrResult(
            deviceId = deviceId,
            token = token,
            isFsrHardwareSupported = gmcgSdkManager.enableFsr,
            isFsrOpen = isFsrOpen,
            soc = getLocalDeviceSoc(),
            socAlias = getLocalDeviceSocAlias(),
            model = getLocalDeviceModel(),
            codeType = playSessionManager.codeType
        ).bind()
    }

    /**
     * These three getters read local key-value storage each time a report is built, so values are
     * not cached here.
     */
    private fun getLocalDeviceSoc(): String {
        return storageManager.getKVasString(".overseas.device.soc", "")
    }

    private fun getLocalDeviceSocAlias(): String {
        return storageManager.getKVasString(".overseas.device.socalias", "")
    }

    private fun getLocalDeviceModel(): String {
        return storageManager.getKVasString(".overseas.device.model", "")
    }
}
