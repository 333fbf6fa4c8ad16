/*
 * Renders play-screen composables in a Robolectric ComponentActivity and checks their effects. The
 * audio test shows a component in composition and then removes it by flipping a state flag. The
 * session's mute flag must be off while the component is shown and on after it leaves. The loading
 * test sets progress values and draws the window into a bitmap. It then counts strongly blue
 * pixels as the filled track. The fill must be zero at 0% and 150%, and about doubled from 50% to
 * 100%.
 */
package com.tencent.overseas.feature.play

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.tencent.gamematrix.gmcg.sdk.GmCgPlaySession
import com.tencent.overseas.HostRunner
import com.tencent.overseas.core.cloudgame.PlaySessionManager
import com.tencent.overseas.feature.play.audiocontrol.AudioControlComponent
import com.tencent.overseas.feature.play.audiocontrol.AudioControlViewModel
import com.tencent.overseas.feature.play.loading.LoadingView
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes View.draw produce real pixels, which the pixel counts depend on.
 */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayViewsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The empty compose rule starts no activity, so each test instance builds and resumes its own
     * and sets its content there.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun audioControlUnmutesWhileInCompositionAndMutesOnLeaving() {
        // The session starts muted (audioMute is true), so the first assertFalse shows that the
        // component unmuted it.
        val session = GmCgPlaySession()
        val model = AudioControlViewModel(PlaySessionManager(session, MainScope()))
        // Setting shown to false recomposes without AudioControlComponent, which ends its time in
        // composition.
        var shown by mutableStateOf(true)
        activity.setContent { if (shown) AudioControlComponent(model) }
        compose.waitForIdle()
        assertFalse(session.isAudioMute)

        shown = false
        compose.waitForIdle()
        assertTrue(session.isAudioMute)
    }

    @Test
    fun loadingViewFillsTheTrackOnlyFor1To100AndPrintsTheRawPercent() {
        // Each assignment to progress in filledPixels recomposes LoadingView before the text
        // check.
        var progress by mutableIntStateOf(0)
        activity.setContent { LoadingView(progress) }
        fun filledPixels(percent: Int): Int {
            progress = percent
            // Finding the node first waits for Compose to go idle, so the drawing below reflects
            // the new progress. It also checks that the label shows the raw value, "150%"
            // included.
            compose.onNodeWithText("$percent%").assertExists()
            val root = activity.window.decorView
            // The bitmap matches the decor view's size, so the whole window is counted.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // the gradient runs from #5C9CF7 to #4C63F3: strongly blue, little red
            return pixels.count { Color.blue(it) > 200 && Color.red(it) < 120 }
        }

        assertEquals(0, filledPixels(0))
        val half = filledPixels(50)
        assertTrue(half > 0)
        // about twice as wide; the wider "100%" label leaves the track a little shorter
        assertEquals(2.0, filledPixels(100).toDouble() / half, 0.2)
        // Above 100 the track is not filled at all, though the label still prints the value.
        assertEquals(0, filledPixels(150))
    }
}
