/*
 * Checks AppsFlyerExtend's plug-in methods against the AppsFlyerLib instance under Robolectric.
 * Each test passes a JSON string and a sequence id to one method, then reads two things: what came
 * back through the plug-in result observer, and which events the library logged. startApp grants
 * both runtime permissions, builds PermissionGrantActivity and installs an observer that appends
 * every (id, result) pair to callbacks before the plug-in is created. stopObserving removes that
 * observer after each test. Most tests read their answer through single1301, so they expect
 * exactly one callback per call.
 */
package com.fenvitix.extend

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.RECORD_AUDIO
import android.net.Uri
import com.appsflyer.AppsFlyerLib
import com.fenvitix.api.INTLResult
import com.fenvitix.api.INTLSDK
import com.fenvitix.api.extend.INTLExtendResult
import com.fenvitix.tools.IT
import com.fenvitix.tools.permission.PermissionGrantActivity
import com.tencent.overseas.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class AppsFlyerExtendTest {
    /**
     * The tests expect getLoggedEvent to hold the latest parameters logged under a name, and null
     * when that name was never logged.
     */
    private val appsFlyer = AppsFlyerLib.getInstance()
    /**
     * Filled in arrival order; the observer's third argument, the sequence id, is dropped.
     */
    private val callbacks = mutableListOf<Pair<Int, INTLResult>>()
    private lateinit var extend: AppsFlyerExtend

    @Before
    fun startApp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(RECORD_AUDIO, ACCESS_FINE_LOCATION)
        Robolectric.buildActivity(PermissionGrantActivity::class.java).setup()
        // Registered before the plug-in is constructed; the single-callback checks show that
        // construction itself reports nothing.
        IT.setPluginRetObserver { id, result, _ -> callbacks += id to result }
        extend = AppsFlyerExtend("seq-1")
    }

    @After
    fun stopObserving() = IT.setPluginRetObserver(null)

    /**
     * single() throws on zero or several entries, so this fails unless exactly one callback
     * arrived; it also fails unless that callback used id 1301.
     */
    private fun single1301(): INTLResult = callbacks.single().also { assertEquals(1301, it.first) }.second

    @Test
    fun uidComesBackWithCode0() {
        // The UID comes back twice: as the return value and as ret_msg_ of a code-0 callback.
        val uid = extend.getAppsFlyerUID("{}", "seq-2")
        assertEquals(appsFlyer.getAppsFlyerUID(RuntimeEnvironment.getApplication()), uid)
        assertEquals(0 to uid, single1301().let { it.ret_code_ to it.ret_msg_ })
    }

    @Test
    fun inviteLinkArrivesInTheCallbackAndIsReported() {
        // The return value is empty; the link arrives only through the callback.
        assertEquals("", extend.generateInviteLinkUrl("""{"campaign":"spring","channel":"chat","room":"r7"}""", "seq-3"))
        val result = single1301()
        assertEquals(0, result.ret_code_)
        val link = Uri.parse(result.ret_msg_)
        val uid = appsFlyer.getAppsFlyerUID(RuntimeEnvironment.getApplication())
        val guest = IT.getGuestId("")
        // In the generated link, campaign becomes c, channel becomes af_channel and room stays
        // room. The UID fills deep_link_sub10 and af_sub3, and the guest id fills deep_link_sub9
        // and af_sub2. af_sub1 is present but empty, which getQueryParameter gives as "" rather
        // than null.
        assertEquals(listOf("spring", "chat", "r7", uid, guest, "", guest, uid),
            listOf("c", "af_channel", "room", "deep_link_sub10", "deep_link_sub9", "af_sub1", "af_sub2", "af_sub3")
                .map(link::getQueryParameter))
        // campaign is renamed, not copied alongside c.
        assertNull(link.getQueryParameter("campaign"))

        // The link is also reported as a UADeeplink event with Deeplink_result 11, carrying the
        // input fields under capitalised keys.
        val report = appsFlyer.getLoggedEvent("UADeeplink")
        assertEquals(listOf(result.ret_msg_, "11", "chat", "spring", "r7"),
            listOf("af_one_link_generated", "Deeplink_result", "Channel", "Campaign", "room").map { report[it] })
    }

    @Test
    fun withoutOneLinkIdTheCallbackCarries9999() {
        // With an empty OneLink id, generation fails: the callback carries 9999, and the report
        // carries 12 with no af_one_link_generated key.
        appsFlyer.setAppInviteOneLink("")
        extend.generateInviteLinkUrl("""{"campaign":"spring"}""", "seq-4")
        assertEquals(9999, single1301().ret_code_)
        val report = appsFlyer.getLoggedEvent("UADeeplink")
        assertEquals(listOf("12", null), listOf("Deeplink_result", "af_one_link_generated").map { report[it] })
    }

    @Test
    fun inviteAndPurchaseAreLoggedWithCode0EvenForMalformedJson() {
        extend.logInvite("""{"channel":"chat","referrerId":"p9"}""", "seq-5")
        // channel is logged as af_channel, while referrerId keeps its name.
        assertEquals(mapOf("af_channel" to "chat", "referrerId" to "p9"), appsFlyer.getLoggedEvent("af_invite"))
        extend.logEvent("""{"price":9.99,"count":2,"sku":"gem"}""", "seq-6")
        // Numbers are logged in their string form, so 9.99 becomes "9.99" and 2 becomes "2".
        assertEquals(mapOf("price" to "9.99", "count" to "2", "sku" to "gem"), appsFlyer.getLoggedEvent("af_purchase"))

        // Malformed JSON still logs: af_invite is logged with both keys empty and af_purchase with
        // no parameters.
        extend.logInvite("{broken", "seq-7")
        assertEquals(mapOf("af_channel" to "", "referrerId" to ""), appsFlyer.getLoggedEvent("af_invite"))
        extend.logEvent("{broken", "seq-8")
        assertEquals(emptyMap<String, Any>(), appsFlyer.getLoggedEvent("af_purchase"))
        // Four calls in this test give four code-0 callbacks on id 1301.
        assertEquals(List(4) { 1301 to 0 }, callbacks.map { it.first to it.second.ret_code_ })
    }

    @Test
    fun withoutAnActivityEachCallAnswersCode3AndLogsNothing() {
        // sActivity is static, so get and set take null as the receiver.
        val activityField = INTLSDK::class.java.getDeclaredField("sActivity").apply { isAccessible = true }
        val activity = activityField.get(null)
        // With the field nulled, each method must answer without an activity; the finally block
        // restores it whatever happens.
        activityField.set(null, null)
        try {
            extend.generateInviteLinkUrl("""{"campaign":"spring"}""", "seq-9")
            extend.logInvite("""{"channel":"chat","referrerId":"p9"}""", "seq-10")
            extend.logEvent("""{"price":9.99}""", "seq-11")
        } finally {
            activityField.set(null, activity)
        }
        // Each callback is an INTLExtendResult naming its method, in call order, all with code 3.
        assertEquals(listOf("generateInviteLinkUrl", "logInvite", "logEvent").map { 1301 to it to 3 },
            callbacks.map { it.first to (it.second as INTLExtendResult).extend_method_name_ to it.second.ret_code_ })
        assertEquals(listOf(null, null), listOf("af_invite", "af_purchase").map(appsFlyer::getLoggedEvent))
    }
}
