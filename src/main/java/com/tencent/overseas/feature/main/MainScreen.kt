/*
 * Drives the screen from one PlaySessionManager kept across recompositions. A launched effect
 * collects the manager's events into two pieces of Compose state, loading and progress. The box
 * shows LoadingView or the audio controls depending on loading.
 */
package com.tencent.overseas.feature.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tencent.gamematrix.gmcg.sdk.GmCgPlaySession
import com.tencent.overseas.core.cloudgame.PlaySessionManager
import com.tencent.overseas.core.model.event.PlaySessionEvent.PlayStatus
import com.tencent.overseas.feature.play.audiocontrol.AudioControlComponent
import com.tencent.overseas.feature.play.audiocontrol.AudioControlViewModel_Factory
import com.tencent.overseas.feature.play.loading.LoadingView
import kotlinx.coroutines.Dispatchers

/**
 * The play session: its loading progress until it has loaded, then its audio while it plays.
 */
@Composable
fun MainScreen() {
    // The scope lives while MainScreen is in composition and runs on the main dispatcher. The
    // manager shares its flow in this scope, so leaving composition cancels the sharing.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // remember keeps a single manager, and with it a single session, for as long as this screen
    // stays composed.
    val playSessionManager = remember { PlaySessionManager(GmCgPlaySession(), scope) }
    var progress by remember { mutableIntStateOf(0) }
    // Starts true so the loading view shows before any event arrives.
    var loading by remember { mutableStateOf(true) }

    // Keyed on the remembered manager, so collection starts once. As the flow's first subscriber,
    // it launches the upstream.
    LaunchedEffect(playSessionManager) {
        playSessionManager.eventSharedFlow.collect { event ->
            when (event) {
                PlayStatus.LoadingStart -> loading = true
                is PlayStatus.LoadingProgressUpdate -> progress = event.percent
                // Errors and switches fall to else and are ignored here. A later LoadingStart
                // brings the loading view back.
                PlayStatus.LoadingFinished -> loading = false
                else -> Unit
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF16171E))) {
        if (loading) {
            LoadingView(progress)
        } else {
            // viewModel keeps one view model for this owner across recompositions. The lambda runs
            // only when none exists yet.
            AudioControlComponent(viewModel { AudioControlViewModel_Factory.newInstance(playSessionManager) })
        }
    }
}
