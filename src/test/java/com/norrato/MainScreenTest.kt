/*
 * Robolectric UI tests of MainScreen against local servers: LoopbackNtpServer answers for Beijing
 * and two LoopbackHttpServer instances answer for JD and Taobao, each counting the requests it
 * gets. Each test hands settings pointing at them to launchMain, then drives the screen by shown
 * text, content descriptions and test tags. The Taobao server returns an HTML body, so its card
 * must show the parse error. closeServers shuts all three after every test.
 */
package com.norrato

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norrato.model.TimeSourceType
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository
import com.norrato.repository.SyncMode
import com.norrato.repository.TimeRepository
import com.norrato.util.TimeFormatter
import com.norrato.viewmodel.TimeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    // Whole minutes hours away from the local clock, so each source's time is told apart on screen.
    private val minute = 60_000L
    /**
     * Worked example: at a local time of 10:00:30, beijingTime is 13:00:00 and jdTime is 05:00:00.
     * Both are whole minutes, so their HH:mm:ss texts differ from each other and from the local
     * clock.
     */
    private val beijingTime = (System.currentTimeMillis() / minute + 180) * minute
    private val jdTime = (System.currentTimeMillis() / minute - 300) * minute
    private val ntp = LoopbackNtpServer { beijingTime }
    private val jd = LoopbackHttpServer { """{"success":true,"serverTime":$jdTime}""" }
    private val taobao = LoopbackHttpServer { "<html>busy</html>" }
    private val settings = ServerSettings(
        beijingMode = SyncMode.NTP,
        beijingNtpServer = "127.0.0.1",
        beijingNtpPort = ntp.port,
        jdApiUrl = jd.url,
        taobaoApiUrl = taobao.url,
    )

    @After
    fun closeServers() {
        ntp.close()
        jd.close()
        taobao.close()
    }

    /**
     * Only the first 8 characters of formatPreciseTime are used, the hour to second part that the
     * assertions search for in card and clock texts.
     */
    private fun hhmmss(timestamp: Long) = TimeFormatter.formatPreciseTime(timestamp).take(8)

    @Test
    fun syncNowShowsEverySourceAndRunsTheClockFromTheSelectedOne() {
        // Sync-now reaches all three servers. Once the status text appears, both successful cards
        // must show their time together with the latency text, and the Taobao card must show the
        // failure text with the raw body.
        launchMain(settings)
        composeRule.onNodeWithText("立即同步").performClick()
        composeRule.waitForText("已同步")

        composeRule.onNode(hasText(hhmmss(beijingTime), substring = true) and hasText("延迟", substring = true))
            .assertExists()
        composeRule.onNode(hasText(hhmmss(jdTime), substring = true) and hasText("延迟", substring = true))
            .assertExists()
        composeRule.onNodeWithText("解析时间戳失败：<html>busy</html>").assertExists()
        // Only hours and minutes (take(5)) are compared because the clock keeps ticking on from
        // the synced time. For example, a beijingTime of 13:00:00 needs a clock starting "13:00".
        assertTrue(composeRule.textOf("clock").startsWith(hhmmss(beijingTime).take(5)))
    }

    @Test
    fun syncOneSourceThenSelectItAndKeepTheChoice() {
        launchMain(settings)
        // The refresh button of the JD card is found by its content description, the prefix plus
        // the display name, and syncs JD alone.
        composeRule.onNodeWithContentDescription("同步京东时间").performClick()
        composeRule.waitForText(hhmmss(jdTime))

        // Only the JD card changed, and the clock still follows Beijing.
        assertEquals(2, composeRule.onAllNodesWithText("尚未同步").fetchSemanticsNodes().size)
        // Zero requests on the NTP and Taobao servers show that the single-source sync contacted
        // nobody else.
        assertEquals(0, ntp.requests.get() + taobao.requests.get())
        assertEquals("已同步", composeRule.textOf("sync_status"))
        // The clock still follows Beijing, so its hours and minutes differ from jdTime's, which
        // lie 8 hours away.
        assertFalse(composeRule.textOf("clock").startsWith(hhmmss(jdTime).take(5)))

        // Tapping the card by its display name selects JD, after which the clock must start from
        // jdTime's hours and minutes.
        composeRule.onNodeWithText("京东时间").performClick()
        composeRule.waitForIdle()
        assertEquals("京东时间", composeRule.textOf("selected_source"))
        assertTrue(composeRule.textOf("clock").startsWith(hhmmss(jdTime).take(5)))

        val repository = SettingsRepository(ApplicationProvider.getApplicationContext())
        // The choice is stored asynchronously, so the test polls the settings repository. It then
        // builds a new TimeViewModel over new repositories to show that a new instance restores
        // JD.
        composeRule.eventually { runBlocking { repository.current().selectedSource } == TimeSourceType.JD }
        val restored = TimeViewModel(TimeRepository(repository), repository)
        composeRule.eventually { restored.uiState.value.selectedSource == TimeSourceType.JD }
    }
}
