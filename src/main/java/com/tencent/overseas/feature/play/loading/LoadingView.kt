/*
 * Draws a full-screen loading overlay with its content at the bottom: a connection tip, a progress
 * bar with a percentage label, and a translucent strip of restart advice. The caller passes only
 * an integer progress. The bar fill width comes from that value. The helper at the end builds the
 * left-to-right gradient used to paint the fill.
 */
package com.tencent.overseas.feature.play.loading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.overseas.core.custom.R

@Composable
fun LoadingView(progress: Int) {
    // Children of a Box overlap, and all are anchored bottom-centre, so the different bottom
    // paddings (60dp for the tip, 40dp for the bar row, none for the strip) are what stack them
    // vertically.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {

        val backgroundColor = Color(0xFF303240)
        val gradientBrush = createGradientBrush(listOf(Color(0xFF5C9CF7), Color(0xFF4C63F3)), isVertical = false)
        val tips = stringResource(id = R.string.tips_try_to_connect)

        Text(
            text = tips,
            modifier = Modifier.padding(bottom = 60.dp),
            color = Color.White,
            fontSize = 14.sp
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 80.dp, end = 80.dp, bottom = 40.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center) {
            // weight(1f) gives the track whatever row width the label leaves, and the end padding
            // keeps a 10dp gap before the label.
            Box(
                modifier = Modifier
                    .height(5.dp)
                    .weight(1f)
                    .padding(end = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(color = backgroundColor))
                // Values outside 1..100 draw no fill, leaving only the dark track. For example, 50
                // becomes fillMaxWidth(0.5f) and covers half the track.
                if (progress in 1..100) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progress / 100f)
                            .background(brush = gradientBrush)
                    )
                }
            }

            // The label prints the raw value even when no fill is drawn, so 150 shows "150%".
            Text(
                text = "$progress%",
                color = Color.White,
                fontSize = 10.sp,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(26.dp)
                .background(Color(0x8016171E)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {
            Text(
                text = stringResource(id = R.string.tips_way_to_restart_the_game),
                modifier = Modifier.padding(start = 25.dp),
                color = Color(0xFFF1F1F1),
                fontSize = 12.sp
            )
        }

    }
}

@Preview
@Composable
fun LoadingViewPreview() {
    // A mid-range value previews a half-filled bar.
    LoadingView(50)
}

/**
 * An infinite coordinate makes Compose stretch the gradient to the drawn area's full width or
 * height. Clamp holds the end colours beyond the gradient's ends. The default is vertical, and
 * LoadingView asks for horizontal.
 */
fun createGradientBrush(colors: List<Color>, isVertical: Boolean = true): Brush {
    val start = Offset(0f, 0f)
    val end = if (isVertical) {
        Offset(0f, Float.POSITIVE_INFINITY)
    } else {
        Offset(Float.POSITIVE_INFINITY, 0f)
    }
    return Brush.linearGradient(
        colors = colors,
        start = start,
        end = end,
        tileMode = TileMode.Clamp
    )
}
