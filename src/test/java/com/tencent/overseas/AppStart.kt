/*
 * Plays the launch path end to end and prints what each stage shows instead of asserting. The
 * warning dialog is accepted, the requested permissions are granted and delivered as a result, and
 * window focus makes the launcher start its next activity. That started intent is then used to
 * build MainActivity. The main looper is advanced in steps so the Compose semantics tree can be
 * read at three moments, and a screenshot is saved during loading.
 */
package com.tencent.overseas

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fenvitix.tools.permission.PermissionGrantActivity
import com.tencent.overseas.feature.main.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Starts the app under Robolectric as a user would (see README): the launcher activity, its
 * permission prompt granted, then the main screen while the session loads and after.
 */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), PermissionGrantActivity::class.java.name)
        // Nothing is granted beforehand, so setup leaves the warning that is read next.
        val launcher = Robolectric.buildActivity(PermissionGrantActivity::class.java, launch).setup()
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        println("Launcher shows: ${shadowOf(warning).title} / ${shadowOf(warning).message}")
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val request = shadowOf(launcher.get()).lastRequestedPermission
        println("System prompt asks for: ${request.requestedPermissions.joinToString()}; the user allows")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        launcher.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Focus is what lets the launcher forward after all permissions are granted.
        launcher.windowFocusChanged(true)

        val next = shadowOf(launcher.get()).nextStartedActivity
        println("Launcher opened ${next.component?.className}")
        // MainActivity is built from the exact intent the launcher started, extras and flags
        // included.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Idle times add up, so the screen is read 1000 ms, 2200 ms and 4800 ms after setup.
        for ((millis, moment) in listOf(1000L to "while loading", 1200L to "loaded", 2600L to "playing")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
            println("Screen shows $moment: ${screenTexts(main)}")
            if (moment == "while loading") println("Screen saved to ${screenshot(main)}")
        }
    }

    private fun screenTexts(activity: MainActivity): List<String> {
        // Assumes the content view's first child is the Compose host, and that its first child is
        // the root implementing RootForTest; either cast fails otherwise.
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            // The tree is unmerged, so each Text node is collected on its own, depth first in
            // child order.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        walk((composeView.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        return texts
    }

    private fun screenshot(activity: MainActivity): File {
        val root = activity.window.decorView
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the run, and mkdirs creates
        // target/screenshots when it is missing.
        val png = File("target/screenshots/main-screen.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return png
    }
}
