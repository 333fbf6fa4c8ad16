package com.tencent.overseas.feature.main

import androidx.compose.runtime.Composable
import com.tencent.overseas.feature.main.ui.theme.MicroClientTheme

/**
 * Held in an object so each lambda is created once and shared.
 */
object MainActivityContent {
  /**
   * MainActivity shows this only through themedMainScreen, inside MicroClientTheme.
   */
  internal val mainScreen: @Composable () -> Unit = {
    MainScreen()
  }

  /**
   * Renders exactly what mainScreen renders.
   */
  internal val themeContent: @Composable () -> Unit = {
    mainScreen()
  }

  // Theme wrapper around the main content, using the theme's default flags
  internal val themedMainScreen: @Composable () -> Unit = {
    MicroClientTheme(
      content = themeContent)
  }
}
