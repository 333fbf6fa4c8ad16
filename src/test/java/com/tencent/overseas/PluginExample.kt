/*
 * Calls the plug-ins in turn the way the SDK would and prints each callback with its id and
 * sequence id, without asserting anything. Both permissions are granted first, so
 * PermissionGrantActivity sets up without its warning. The observer is installed before any call,
 * so every result is printed: one link share through SystemFriend, then the four AppsFlyerExtend
 * methods.
 */
package com.tencent.overseas

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.RECORD_AUDIO
import com.fenvitix.api.INTLBaseParams
import com.fenvitix.api.friend.INTLFriendReqInfo
import com.fenvitix.extend.AppsFlyerExtend
import com.fenvitix.friend.SystemFriend
import com.fenvitix.tools.IT
import com.fenvitix.tools.permission.PermissionGrantActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Example (see README): the app starts, then the plug-ins are called as the SDK calls them and
 * each callback is printed.
 */
@RunWith(HostRunner::class)
class PluginExample {
    @Test
    fun run() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(PermissionGrantActivity::class.java).setup().get()
        IT.setPluginRetObserver { id, result, seq -> println("callback $id [$seq]: $result") }

        val share = INTLFriendReqInfo().apply { type_ = 10001; description_ = "Play with me"; link_ = "https://mc.example/r7" }
        SystemFriend("seq-share").share(INTLBaseParams("seq-share", 101), share)
        // The share starts its chooser from this activity, so its shadow holds the intent printed
        // here.
        println("share sheet: ${shadowOf(activity).nextStartedActivity}")

        val extend = AppsFlyerExtend("seq-extend")
        extend.getAppsFlyerUID("{}", "seq-uid")
        extend.generateInviteLinkUrl("""{"campaign":"spring","channel":"chat","room":"r7"}""", "seq-link")
        extend.logInvite("""{"channel":"chat","referrerId":"player-1"}""", "seq-invite")
        extend.logEvent("""{"price":0.99,"sku":"gem"}""", "seq-event")
    }
}
