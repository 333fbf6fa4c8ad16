/*
 * Launches MainActivity and checks the session progress texts as simulated time passes on the
 * paused main looper. Early on it shows 0%. After 2200 ms it shows the connect hint and 100%.
 * After another 2500 ms the progress and connect texts are gone.
 */
package com.tencent.overseas.feature.main

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import com.tencent.overseas.HostRunner
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class MainScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Advances the main looper's clock, running the delayed tasks that fall due, then lets Compose
     * recompose, so the next assertion sees the new state.
     */
    private fun waitFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.waitForIdle()
    }

    @Test
    fun showsTheSessionProgressUntilItHasLoaded() {
        // No time has passed yet, so only the first progress value is on screen.
        compose.onNodeWithText("0%").assertExists()
        waitFor(2200)
        compose.onNodeWithText("Trying to connect to the game…").assertExists()
        compose.onNodeWithText("If the game does not respond, close it and start it again").assertExists()
        compose.onNodeWithText("100%").assertExists()

        // Total simulated time is now 4700 ms.
        waitFor(2500)
        compose.onNodeWithText("100%").assertDoesNotExist()
        compose.onNodeWithText("Trying to connect to the game…").assertDoesNotExist()
    }
}
