/*
 * Launches the app with default settings and checks the clock screen. The clock text must take a
 * two-digit-per-part time form and change within five seconds, the default source name and the
 * offline status must show, and the notification permission prompt must be visible.
 */
package com.norrato

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun launcherShowsTickingClockSelectedSourceAndStatus() {
        launchMain()
        // Two digits each for hours, minutes, seconds and hundredths; matches requires the whole
        // text to fit this form.
        val clock = Regex("""\d{2}:\d{2}:\d{2}\.\d{2}""")
        composeRule.waitUntil(5000) { clock.matches(composeRule.textOf("clock")) }
        val first = composeRule.textOf("clock")
        // Waiting for a different reading proves the clock ticks rather than showing one fixed
        // time.
        composeRule.waitUntil(5000) { composeRule.textOf("clock") != first }
        assertTrue(clock.matches(composeRule.textOf("clock")))
        assertNotEquals(first, composeRule.textOf("clock"))
        assertEquals("北京时间", composeRule.textOf("selected_source"))
        assertEquals("离线", composeRule.textOf("sync_status"))
        // Android 13+ needs the notification permission for the background sync: the app asks.
        composeRule.onNodeWithText("需要通知权限").assertIsDisplayed()
    }
}
