package com.tencent.overseas.feature.play.audiocontrol

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Calling it only to subscribe, and ignoring the value, is what runs unMute on entering
 * composition and mute once collection stops.
 */
@Composable
fun AudioControlComponent(model: AudioControlViewModel = hiltViewModel()) {
    // Collecting keeps audio unmuted while this component is in composition
    model.dummyState.collectAsStateWithLifecycle()
}
