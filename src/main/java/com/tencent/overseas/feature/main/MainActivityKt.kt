package com.tencent.overseas.feature.main

import androidx.compose.runtime.Composable
import com.tencent.overseas.feature.main.ui.theme.MicroClientTheme

/**
 * Held in an object so each lambda is created once and shared.
 */
object `ComposableSingletons$MainActivityKt` {
  internal val lambda_1: @Composable () -> Unit = {
    MainScreen()
  }

  /**
   * Renders exactly what lambda_1 renders.
   */
  internal val lambda_2: @Composable () -> Unit = {
    lambda_1()
  }

  // Theme wrapper around the main content, using the theme's default flags
  internal val lambda_3: @Composable () -> Unit = {
    MicroClientTheme(
      content = lambda_2)
  }
}
