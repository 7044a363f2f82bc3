/*
 * Provides the app's Material 3 theme. A fixed dark color scheme and the shared Typography wrap
 * the given content. Outside preview mode, the system status and navigation bars are also set to
 * show light icons that suit the dark background.
 */
package com.norrato.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Each fill color is paired with a white or black on-color so content stays readable, and the
 * outlines use partly transparent white.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF00E676),
    onPrimary = Color.Black,
    primaryContainer = Color(0xFF00C853),
    onPrimaryContainer = Color.White,
    secondary = Color(0xFF69F0AE),
    onSecondary = Color.Black,
    secondaryContainer = Color(0xFF4CAF50),
    onSecondaryContainer = Color.White,
    tertiary = Color(0xFF00E5FF),
    onTertiary = Color.Black,
    background = Color(0xFF121212),
    onBackground = Color.White,
    surface = Color(0xFF1E1E1E),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF2D2D2D),
    onSurfaceVariant = Color(0xB3FFFFFF),
    error = Color(0xFFF44336),
    onError = Color.White,
    outline = Color(0x33FFFFFF),
    outlineVariant = Color(0x1AFFFFFF)
)

@Composable
fun NorraToTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    // Edit-mode previews have no Activity window, so the bar setup is skipped there. The cast
    // below needs a real Activity context.
    if (!view.isInEditMode) {
        // SideEffect applies the bar appearance again after every successful recomposition.
        SideEffect {
            val window = (view.context as Activity).window
            // Setting this to false asks for light icons on the status and navigation bars, which
            // matches the dark scheme.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = false
        }
    }

    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
