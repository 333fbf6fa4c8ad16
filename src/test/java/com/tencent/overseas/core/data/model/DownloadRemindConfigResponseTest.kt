package com.tencent.overseas.core.data.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Test

class DownloadRemindConfigResponseTest {
    /**
     * JUnit makes a new test instance for each test, so each test builds its own adapter, through
     * Moshi's reflective Kotlin factory.
     */
    private val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(DownloadRemindConfigResponse::class.java)

    /**
     * Eight scenario URLs and both remind URLs are empty, and three URLs are set, so one parse
     * shows both fallback and kept values.
     */
    private fun payload(enableDifferentType: Boolean) = """
        {"sDownloadURL":"https://dl/main","sTimeUpDownloadURL":"","sUnusableDownloadURL":"https://dl/unusable",
         "sExitDownloadURL":"","sSidebarDownloadURL":"","sDailyLoginDownloadURL":"","sAccumulateTimeDownloadURL":"",
         "sQueueDownloadURL":"","enableDaily":true,"dailyRange":[9,21],"enableFirstDay":false,
         "enableDailyFirstGameLaunch":true,"enableDeviceMode":false,"DeviceMinRom":2.5,"DeviceMinRAM":3.0,
         "enableDifferentType":$enableDifferentType,"iDifferentTypeTimeFrame":30,"enableStrongRemindBefore":true,
         "sRemindBeforeURL":"","enableStrongRemindAfter":true,"sRemindAfterURL":"","sBadNetworkStartupHardDownloadURL":"",
         "sBadNetworkStartupSoftDownloadURL":"https://dl/soft","sBadNetworkInGameSoftDownloadURL":""}
    """

    @Test
    fun emptyScenarioUrlsFallBackToTheDownloadUrlButRemindUrlsDoNot() {
        // fromJson returns a nullable value, so !! fails the test at once if the parse gives null.
        val config = adapter.fromJson(payload(enableDifferentType = true))!!.toDomain()
        // Eight copies of the main URL, one for each empty scenario URL in the payload, compared
        // in this order.
        assertEquals(List(8) { "https://dl/main" }, listOf(config.sTimeUpDownloadURL, config.sExitDownloadURL,
            config.sSidebarDownloadURL, config.sDailyLoginDownloadURL, config.sAccumulateTimeDownloadURL,
            config.sQueueDownloadURL, config.sBadNetworkStartupHardDownloadURL, config.sBadNetworkInGameSoftDownloadURL))
        // A scenario URL that is set is kept, not replaced by the main URL.
        assertEquals("https://dl/unusable", config.sUnusableDownloadURL)
        assertEquals("https://dl/soft", config.sBadNetworkStartupSoftDownloadURL)
        assertEquals("" to "", config.sRemindBeforeURL to config.sRemindAfterURL)
        assertEquals(listOf(9, 21), config.dailyRange)
        // A delta of 0.0 demands the exact value read from the DeviceMinRAM key.
        assertEquals(3.0, config.deviceMinRAM, 0.0)
        // With enableDifferentType true, the 30 from the payload passes through unchanged.
        assertEquals(30, config.iDifferentTypeTimeFrame)
    }

    @Test
    fun disabledDifferentTypeMeansNoTimeFrame() {
        // The same payload with the flag false turns the 30 into Int.MAX_VALUE.
        assertEquals(Int.MAX_VALUE, adapter.fromJson(payload(enableDifferentType = false))!!.toDomain().iDifferentTypeTimeFrame)
    }
}
