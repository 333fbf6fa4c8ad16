/*
 * Sends a network scan result to the repository, tagged with the device id and token from the
 * shared cloud game info. A missing id, a missing token or a repository failure comes back as a
 * Left McError, and success as Right(Unit).
 */
package com.tencent.overseas.core.domain.usecase.report.network

import arrow.core.Either
import arrow.core.raise.either
import com.tencent.overseas.core.cloudgame.CloudGameInfoHolder
import com.tencent.overseas.core.data.repository.NetworkScanResultRepository
import com.tencent.overseas.core.model.error.McError
import com.tencent.overseas.core.model.mc.NetworkScanResult
import javax.inject.Inject

class NetworkReportUseCase @Inject constructor(
    private val cloudGameInfoHolder: CloudGameInfoHolder,
    private val networkScanResultRepository: NetworkScanResultRepository
) {
    suspend operator fun invoke(result: NetworkScanResult.Result): Either<McError, Unit> = either {
        val deviceId = cloudGameInfoHolder.deviceId
        val tokenInfo = cloudGameInfoHolder.tokenInfo
        val token = tokenInfo?.token
        // Same guard order as the FSR report, so a missing device id wins over a missing token.
        if (deviceId == null) raise(McError.NullDeviceInfoError)
        if (token == null) raise(McError.NullTokenInfoError)
        networkScanResultRepository.postNetworkScanResult(
            deviceId = deviceId,
            token = token,
            networkAnalysisResult = result,
        ).bind()
    }
}
