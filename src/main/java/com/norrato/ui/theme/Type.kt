/*
 * The app's text styles, read by NorraToTheme: Material 3's defaults.
 */
package com.norrato.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
