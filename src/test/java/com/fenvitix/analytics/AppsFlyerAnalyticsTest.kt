/*
 * Checks the AppsFlyer channel on a Robolectric host. Each test launches PermissionGrantActivity
 * as Android would, which registers the channel, then reads back what the AppsFlyerLib instance
 * recorded. Plug-in results sent through IT are captured by observer id. After each test the
 * observer is cleared and AppsFlyer is stopped with false, so one test's stopped state does not
 * carry into the next.
 */
package com.fenvitix.analytics

import android.content.Intent
import android.net.Uri
import com.appsflyer.AppsFlyerLib
import com.fenvitix.api.INTLResult
import com.fenvitix.api.analytics.INTLAnalytics
import com.fenvitix.api.auth.INTLAuthResult
import com.fenvitix.api.extend.INTLExtendResult
import com.fenvitix.core.push.PushTokenManager
import com.fenvitix.tools.IT
import com.fenvitix.tools.permission.PermissionGrantActivity
import com.tencent.overseas.HostRunner
import com.tencent.overseas.core.util.analytics.McAnalytics
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(HostRunner::class)
class AppsFlyerAnalyticsTest {
    /**
     * The shared AppsFlyerLib instance, read directly to see what the channel recorded.
     */
    private val appsFlyer = AppsFlyerLib.getInstance()
    /**
     * Each entry pairs an observer id with the result reported to it.
     */
    private val callbacks = mutableListOf<Pair<Int, INTLResult>>()

    /** The app starts as Android starts it, with the launch's link if any; the SDK observes the plug-ins. */
    private fun launch(link: String? = null): AppsFlyerAnalytics {
        // The observer is set before the activity is built because a launch link is reported
        // through IT during setup. A Kotlin lambda works here since PluginRetObserver has a single
        // method.
        IT.setPluginRetObserver { id, result, _ -> callbacks += id to result }
        // With no link the intent's data is null, which the launch path treats as no deep link.
        val intent = Intent(Intent.ACTION_VIEW, link?.let(Uri::parse))
            .setClassName(RuntimeEnvironment.getApplication(), PermissionGrantActivity::class.java.name)
        Robolectric.buildActivity(PermissionGrantActivity::class.java, intent).setup()
        // The cast throws if setup did not register the channel, so the test fails here.
        return INTLAnalytics.getChannel(AppsFlyerAnalytics.INTL_APPSFLYER_CHANNEL) as AppsFlyerAnalytics
    }

    @After
    fun resetSdk() {
        IT.setPluginRetObserver(null)
        appsFlyer.stop(false, RuntimeEnvironment.getApplication())
    }

    @Test
    fun initUsesTheConfigSubscribesAndReportsChannelStart() {
        launch()
        // Key and invite link come from the configuration the test app ships. With no login yet,
        // the customer id is empty.
        assertEquals("local-dev-key", appsFlyer.appKey)
        assertEquals("mcinvite", appsFlyer.appInviteOneLink)
        assertEquals("", appsFlyer.customerUserId)
        assertTrue(appsFlyer.isDeepLinkSubscribed)
        // channel_start carries only xwid, the install's kept id from IT.getUUId.
        assertEquals(mapOf("xwid" to IT.getUUId()), appsFlyer.getLoggedEvent("channel_start"))
    }

    @Test
    fun eventsCarryXwidAndTheCallersParamsWithRevenueLast() {
        val analytics = launch()
        analytics.reportEvent("1", "level_up", hashMapOf("level" to "3"), "")
        // xwid is merged with the caller's params in every event.
        assertEquals(mapOf("xwid" to IT.getUUId(), "level" to "3"), appsFlyer.getLoggedEvent("level_up"))

        // The caller's af_revenue of "1" is replaced by the revenue argument "9.99", and
        // af_currency "USD" is added.
        analytics.reportRevenue("2", "buy", "9.99", "USD", hashMapOf("af_revenue" to "1", "item" to "gem"), "")
        assertEquals(mapOf("xwid" to IT.getUUId(), "item" to "gem", "af_revenue" to "9.99", "af_currency" to "USD"),
            appsFlyer.getLoggedEvent("buy"))

        // McAnalytics goes through INTLAnalytics to every registered channel, so the app's own
        // events also reach AppsFlyer with xwid.
        McAnalytics.reportEvent("mc_play_loading_finished")
        assertEquals(mapOf("xwid" to IT.getUUId()), appsFlyer.getLoggedEvent("mc_play_loading_finished"))
    }

    @Test
    fun aLinkLaunchIsSentToThePluginAndReported() {
        // The query holds the four attribution fields that the plug-in passes on.
        launch("mcapp://open?campaign=spring&af_channel=social&campaign_id=c42&deep_link_value=lobby")
        // single() also asserts that exactly one plug-in result was reported during launch.
        val (id, result) = callbacks.single()
        assertEquals(1301, id)
        // The click event reaches the observer as JSON in extra_json_, so the result must be an
        // INTLExtendResult.
        val clickEvent = JSONObject((result as INTLExtendResult).extra_json_)
        assertEquals(listOf("spring", "social", "c42", "lobby"),
            listOf("campaign", "af_channel", "campaign_id", "deep_link_value").map(clickEvent::getString))

        // UADeeplink carries the fields under new names, Channel from af_channel and Campaign from
        // campaign. is_deferred and Deeplink_result are compared as the strings "12" and "13".
        val report = appsFlyer.getLoggedEvent("UADeeplink")
        assertEquals(listOf("social", "spring", "c42", "12", "13"),
            listOf("Channel", "Campaign", "CampaignID", "is_deferred", "Deeplink_result").map { report[it] })
    }

    @Test
    fun aLaunchWithoutLinkSendsNothing() {
        launch()
        assertTrue(callbacks.isEmpty())
        assertNull(appsFlyer.getLoggedEvent("UADeeplink"))
    }

    @Test
    fun collectionStoppedBeforeInitIsNotStarted() {
        // Stopping before launch means init sees collection stopped, so even a launch with a link
        // reports nothing.
        appsFlyer.stop(true, RuntimeEnvironment.getApplication())
        launch("mcapp://open?campaign=spring")
        assertTrue(callbacks.isEmpty())
        assertNull(appsFlyer.getLoggedEvent("UADeeplink"))
    }

    @Test
    fun loginSetsTheCustomerAndReportsLoginOrRegistrationAndLogoutClearsIt() {
        val analytics = launch()
        // first_login_ keeps its default of 0, so this first notice counts as an ordinary login.
        val login = INTLAuthResult().apply { openid_ = "player-1"; method_id_ = 3 }
        analytics.onLoginNotify(login)
        assertEquals("player-1", appsFlyer.customerUserId)
        assertEquals(mapOf("xwid" to IT.getUUId(), "method_id" to "3"), appsFlyer.getLoggedEvent("af_login"))
        assertNull(appsFlyer.getLoggedEvent("af_complete_registration"))

        // apply changes the same object, setting first_login_ to 1, which makes the report
        // af_complete_registration.
        analytics.onLoginNotify(login.apply { first_login_ = 1 })
        assertEquals("3", appsFlyer.getLoggedEvent("af_complete_registration")["method_id"])

        analytics.onLogoutNotify()
        // Logout sets the customer id to null, not to the empty string seen before login.
        assertNull(appsFlyer.customerUserId)
    }

    @Test
    fun pushTokensBecomeUninstallTokensAndCollectionCanStop() {
        val analytics = launch()
        // The token goes through the shared PushTokenManager. It reaches AppsFlyer only if the
        // channel added itself as a listener during launch.
        PushTokenManager.getInstance().onNewToken("push-token-9")
        assertEquals("push-token-9", appsFlyer.uninstallToken)

        // setCollectionStop sets AppsFlyer's stopped state in both directions.
        analytics.setCollectionStop(true)
        assertTrue(appsFlyer.isStopped)
        analytics.setCollectionStop(false)
        assertFalse(appsFlyer.isStopped)
    }
}
