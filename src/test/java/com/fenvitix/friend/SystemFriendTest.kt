/*
 * Drives SystemFriend.share and its unsupported methods under Robolectric with native graphics.
 * The chooser intent that a share starts is read from the shadow of PermissionGrantActivity, and
 * the result codes come from the plug-in observer. The share helper fills an INTLFriendReqInfo,
 * calls share with method id 101 and returns the started intent or null. shared() unwraps the
 * target intent that the chooser carries in EXTRA_INTENT. Callbacks are stored as (id, ret_code_)
 * pairs in arrival order, so each test asserts the whole sequence.
 */
package com.fenvitix.friend

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.RECORD_AUDIO
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import com.fenvitix.api.INTLBaseParams
import com.fenvitix.api.INTLResult
import com.fenvitix.api.friend.INTLFriendReqInfo
import com.fenvitix.tools.IT
import com.fenvitix.tools.permission.PermissionGrantActivity
import com.tencent.overseas.HostRunner
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SystemFriendTest {
    private val app = RuntimeEnvironment.getApplication()
    private val callbacks = mutableListOf<Pair<Int, Int>>()
    private lateinit var activity: PermissionGrantActivity
    private lateinit var friend: SystemFriend

    @Before
    fun startApp() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, ACCESS_FINE_LOCATION)
        // share starts its chooser from this activity, so this activity's shadow is where its
        // result is read.
        activity = Robolectric.buildActivity(PermissionGrantActivity::class.java).setup().get()
        IT.setPluginRetObserver { id, result: INTLResult, _ -> callbacks += id to result.ret_code_ }
        friend = SystemFriend("seq-1")
    }

    @After
    fun stopObserving() = IT.setPluginRetObserver(null)

    /**
     * nextStartedActivity pops one intent, so each call sees only what this share started, or null
     * when it started nothing.
     */
    private fun share(type: Int, description: String = "Join me", link: String = "", image: String = "", extra: String = ""): Intent? {
        val req = INTLFriendReqInfo().apply {
            type_ = type; description_ = description; link_ = link; image_path_ = image; extra_json_ = extra
        }
        friend.share(INTLBaseParams("seq-2", 101), req)
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The !! fails the test when the chooser carries no target intent.
     */
    private fun Intent.shared(): Intent = getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun sharesTextLinkAndImageThroughTheChooser() {
        // Type 10000 is text: a chooser wrapped around a text/plain send of the description.
        val text = share(10000)!!
        assertEquals(Intent.ACTION_CHOOSER, text.action)
        assertEquals("text/plain" to "Join me", text.shared().type to text.shared().getStringExtra(Intent.EXTRA_TEXT))

        // Type 10001 appends the link to the description after a newline.
        val link = share(10001, link = "https://mc.example/r7")!!.shared()
        assertEquals("Join me\nhttps://mc.example/r7", link.getStringExtra(Intent.EXTRA_TEXT))

        // NATIVE graphics lets compress write a real 4x4 PNG to disk.
        val png = File(app.filesDir, "shot.png")
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = share(10002, link = "https://mc.example/r7", image = png.path)!!.shared()
        assertEquals("image/*", image.type)
        val uri: Uri = image.getParcelableExtra(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.tencent.overseas.system.provider/system_share/image.png", uri.toString())
        assertTrue(File(app.cacheDir, "system_share/image.png").isFile)
        assertTrue(image.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Each of the three shares reports id 201 with code 0, even though share was called with
        // method id 101.
        assertEquals(List(3) { 201 to 0 }, callbacks)
    }

    @Test
    fun unknownTypeAndNothingToShareAreRefused() {
        // An unknown type starts nothing and answers 7; a text share with an empty description
        // answers 11.
        assertNull(share(10009))
        assertNull(share(10000, description = ""))
        assertEquals(listOf(201 to 7, 201 to 11), callbacks)
    }

    @Test
    fun padRule2KeepsOnlyTheListedAppsAndRule1LeavesThemOut() {
        val chat = ComponentName("com.chat.app", "com.chat.app.ShareActivity")
        val mail = ComponentName("com.mail.app", "com.mail.app.ComposeActivity")
        for (component in listOf(chat, mail)) {
            // Two fake activities answer a text/plain ACTION_SEND, which gives the pad rules real
            // components to filter.
            val info = ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = component.packageName; name = component.className }
            }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), info)
        }

        // Rule 2 with match keeps only the listed packages: the target is pinned to the chat
        // component, and no initial intents are added.
        val whitelist = share(10000, extra = """{"rule":2,"match":["com.chat.app"]}""")!!
        assertEquals(chat, whitelist.shared().component)
        assertEquals(0, whitelist.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)

        // Rule 1 with contains excludes matching components. "sharea" excludes chat but not mail,
        // so the match ignores case against the class name com.chat.app.ShareActivity.
        val blacklist = share(10000, extra = """{"rule":1,"contains":["sharea"]}""")!!
        assertArrayEquals(arrayOf<Parcelable>(chat), blacklist.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS))
    }

    @Test
    fun messagesAndFriendListsAreNotSupported() {
        // Neither method is supported. sendMessage answers 201 with 7 and queryFriends answers 202
        // with 7; the base-params ids 102 and 103 do not appear.
        friend.sendMessage(INTLBaseParams("seq-3", 102), INTLFriendReqInfo())
        friend.queryFriends(INTLBaseParams("seq-4", 103), 0, 10, false)
        assertEquals(listOf(201 to 7, 202 to 7), callbacks)
    }
}
