/*
 * Walks PermissionGrantActivity through its permission flow under Robolectric. launch builds the
 * activity from a launcher-style intent, and press clicks a button of the newest AlertDialog and
 * drains the main looper. answer plays the system prompt: it grants or denies, sets the rationale
 * flag each permission reports afterwards, and delivers onRequestPermissionsResult. The activity
 * keeps per-permission state in the static mPermsStateMap, which is emptied before each test. The
 * tests pin which dialog follows each answer and when the activity forwards to MainActivity.
 */
package com.fenvitix.tools.permission

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.RECORD_AUDIO
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import com.fenvitix.api.INTLResult
import com.tencent.overseas.HostRunner
import com.tencent.overseas.feature.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(HostRunner::class)
class PermissionGrantActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Each test is a new process: the rationale states the activity keeps in memory start empty. */
    @Before
    fun newProcess() {
        // get(null) reads the field because it is static; the cast is only needed to call clear().
        PermissionGrantActivity::class.java.getDeclaredField("mPermsStateMap").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * The "from" extra lets the forward to MainActivity be checked for passing it on.
     */
    private fun launch(): ActivityController<PermissionGrantActivity> =
        Robolectric.buildActivity(PermissionGrantActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClassName(app, PermissionGrantActivity::class.java.name).putExtra("from", "launcher"))
            .setup()

    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Idling runs whatever the click posted, such as the permission request or the next dialog.
     */
    private fun press(button: Int) {
        latestDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user answers the system prompt; rationale is what the system says afterwards. */
    private fun answer(launcher: ActivityController<PermissionGrantActivity>, granted: Boolean, rationale: Boolean) {
        // Holds the permissions and request code of the activity's last requestPermissions call.
        val request = shadowOf(launcher.get()).lastRequestedPermission
        // The app-wide grant is set before the result is delivered, so any permission check made
        // during the result sees the same answer as the result array.
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        request.requestedPermissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        launcher.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertJumpedToMainActivity(launcher: ActivityController<PermissionGrantActivity>) {
        // Nothing is forwarded before the window gains focus, so this call triggers the forward.
        // The launcher must then have started MainActivity with the from extra plus SINGLE_TOP and
        // CLEAR_TOP, and be finishing.
        launcher.windowFocusChanged(true)
        val next = shadowOf(launcher.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("launcher", next.getStringExtra("from"))
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP,
            next.flags and (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        assertTrue(launcher.get().isFinishing)
    }

    @Test
    fun allGrantedJumpsOnceTheWindowHasFocus() {
        // Both permissions are granted before launch, so no dialog appears and nothing starts
        // until focus.
        shadowOf(app).grantPermissions(RECORD_AUDIO, ACCESS_FINE_LOCATION)
        val launcher = launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(shadowOf(launcher.get()).nextStartedActivity)
        assertJumpedToMainActivity(launcher)
    }

    @Test
    fun warningAsksForTheDeniedPermissionsAndJumpsOnceGranted() {
        // Only RECORD_AUDIO is granted, so the warning shows; it cannot be cancelled and offers OK
        // and Exit.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val launcher = launch()
        val warning = shadowOf(latestDialog())
        assertEquals("Please grant permissions", warning.title)
        assertEquals("The game needs the microphone for voice chat and your location for local features. Please allow them.", warning.message)
        assertEquals("OK", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals("Exit", latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).text)
        assertFalse(warning.isCancelable)

        press(AlertDialog.BUTTON_POSITIVE)
        // OK requests only the permission still denied, ACCESS_FINE_LOCATION, not the one already
        // granted.
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(launcher.get()).lastRequestedPermission.requestedPermissions.toList())
        answer(launcher, granted = true, rationale = false)
        assertJumpedToMainActivity(launcher)
    }

    @Test
    fun deniedButAskableShowsTheWarningAgain() {
        val launcher = launch()
        listOf(RECORD_AUDIO, ACCESS_FINE_LOCATION).forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val firstWarning = latestDialog()
        press(AlertDialog.BUTTON_POSITIVE)
        // A denial with rationale still true counts as askable, so a new warning with the same
        // message appears.
        answer(launcher, granted = false, rationale = true)

        // !== ensures this is a new dialog instance, not the first one still on screen.
        assertTrue(latestDialog() !== firstWarning && latestDialog().isShowing)
        assertEquals("The game needs the microphone for voice chat and your location for local features. Please allow them.",
            shadowOf(latestDialog()).message)
    }

    @Test
    fun deniedForGoodShowsTheGoToSettingsDialogWhoseSettingsOpensTheAppDetails() {
        val launcher = launch()
        listOf(RECORD_AUDIO, ACCESS_FINE_LOCATION).forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        press(AlertDialog.BUTTON_POSITIVE)
        // Rationale is true before the prompt and false after the denial, which marks both
        // permissions as denied for good and brings up the go-to-settings dialog.
        answer(launcher, granted = false, rationale = false)

        val goToSettings = "Permissions were denied for good. Please grant them in the system settings."
        assertEquals(goToSettings, shadowOf(latestDialog()).message)
        // Exactly one dialog with that message was shown, so the denial does not stack duplicates.
        assertEquals(1, ShadowDialog.getShownDialogs().count { shadowOf(it as AlertDialog).message == goToSettings })
        // The neutral button opens the system details screen for this app's package.
        press(AlertDialog.BUTTON_NEUTRAL)
        val settings = shadowOf(launcher.get()).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    @Test
    fun anInterruptedRequestGrantsNothing() {
        val launcher = launch()
        press(AlertDialog.BUTTON_POSITIVE)
        // The request is delivered with empty permission and result arrays, as happens when a
        // request is interrupted.
        launcher.get().onRequestPermissionsResult(shadowOf(launcher.get()).lastRequestedPermission.requestCode, emptyArray(), IntArray(0))
        launcher.windowFocusChanged(true)
        // generateSequence drains started intents until nextStartedActivity returns null, so no
        // MainActivity intent may appear anywhere in the queue.
        assertTrue(generateSequence { shadowOf(launcher.get()).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
        assertFalse(launcher.get().isFinishing)
    }

    @Test
    fun aPermissionThatIsNoPlatformPermissionNeverCountsAsDenied() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, ACCESS_FINE_LOCATION)
        val launcher = launch()
        var result: INTLResult? = null
        // A name outside the Manifest.permission constants answers code 0 at once and sends no
        // system request.
        launcher.get().requestPerms({ result = it }, "com.tencent.overseas.permission.CUSTOM")
        assertEquals(0, result!!.ret_code_)
        assertNull(shadowOf(launcher.get()).lastRequestedPermission)
    }
}
