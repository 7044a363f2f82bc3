/*
 * Drives the settings screen and the settings repository under Robolectric. The UI tests start the
 * launcher through launchMain, open the settings page from the clock screen and find fields by
 * their visible labels. The repository tests write to and read from the stored settings directly.
 * Stored settings are read with runBlocking inside eventually, which idles the main looper between
 * polls so that saves started by the screen can finish. Each test first resets the stored
 * settings, so none depends on what another test left behind.
 */
package com.norrato

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norrato.model.TimeSourceType
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository
import com.norrato.repository.SyncMode
import com.norrato.repository.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<NorraToApp>()
    /**
     * Reads back what the screen saved, so the tests can assert on the stored values rather than
     * only on the form.
     */
    private val repository = SettingsRepository(context)

    /**
     * Several fields share one label, so index picks the nth match in composition order. Scrolling
     * first brings the node on screen before text entry or assertions.
     */
    private fun field(label: String, index: Int = 0): SemanticsNodeInteraction =
        composeRule.onAllNodesWithText(label)[index].performScrollTo()

    /**
     * Waits for the 时间源设置 heading so that later lookups don't race the navigation to the settings
     * page.
     */
    private fun openSettings() {
        composeRule.onNodeWithContentDescription("设置").performClick()
        composeRule.waitForText("时间源设置")
    }

    @Test
    fun editSaveResetAndBack() {
        // The stub server always reports this fixed serverTime; the test checks only how many
        // requests reach it.
        val jdTime = 1_700_000_000_000L
        LoopbackHttpServer { """{"serverTime":$jdTime}""" }.use { jd ->
            launchMain()
            openSettings()
            // Index 1 is the second API address field, whose value is later read back as jdApiUrl.
            // The spaces around the URL check that saving trims it, since the stored value must
            // equal jd.url exactly.
            field("HTTP API 地址", 1).performTextReplacement("  ${jd.url}  ")
            field("同步间隔（秒）").performTextReplacement("10")
            composeRule.onNodeWithText("保存").performScrollTo().performClick()
            composeRule.eventually { runBlocking { repository.current() }.jdApiUrl == jd.url }
            // The 10 seconds typed into the form are stored as milliseconds: 10 × 1000 = 10_000.
            assertEquals(10_000L, runBlocking { repository.current() }.syncIntervalMs)
            composeRule.waitForText("设置已保存")
            // Save resyncs every source, and JD now asks the new server.
            composeRule.eventually { jd.requests.get() == 1 }

            composeRule.onNodeWithText("恢复默认").performScrollTo().performClick()
            // Resetting returns every stored value to the ServerSettings defaults, and the form
            // then shows them again, including the 60-second interval.
            composeRule.eventually { runBlocking { repository.current() } == ServerSettings() }
            // assertTextContains throws until the form has recomposed, so it is wrapped in
            // runCatching and polled.
            composeRule.eventually { runCatching { field("同步间隔（秒）").assertTextContains("60") }.isSuccess }
            field("HTTP API 地址", 1).assertTextContains(ServerSettings().jdApiUrl)

            // Going back must land on the clock screen again.
            composeRule.onNodeWithContentDescription("返回").performClick()
            composeRule.onNodeWithTag("clock").assertExists()
        }
    }

    @Test
    fun invalidInputKeepsSaveDisabled() {
        launchMain()
        openSettings()
        val save = composeRule.onNodeWithText("保存")
        // Save starts enabled because the default values are valid.
        save.performScrollTo().assertIsEnabled()
        // 0 is below the port range and 70000 is above it, and an empty field is not a number;
        // each of these keeps save disabled.
        for (port in listOf("0", "70000", "")) {
            field("NTP 端口", 2).performTextReplacement(port)
            save.performScrollTo().assertIsNotEnabled()
        }
        // A valid port must enable save again before the next check, otherwise the HTTP case below
        // would prove nothing.
        field("NTP 端口", 2).performTextReplacement("123")
        save.performScrollTo().assertIsEnabled()

        // Beijing's URL is blank by default: fine in NTP mode, not in HTTP mode.
        composeRule.onAllNodesWithText("HTTP")[0].performScrollTo().performClick()
        save.performScrollTo().assertIsNotEnabled()
        // Index 0 is the first API address field, the one that the HTTP switch above requires to
        // be filled.
        field("HTTP API 地址", 0).performTextReplacement("http://127.0.0.1/time")
        save.performScrollTo().assertIsEnabled()

        // 4 is numeric but still refused, and abc is not a number. The form blocks both instead of
        // leaving the repository to clamp them.
        for (interval in listOf("4", "abc")) {
            field("同步间隔（秒）").performTextReplacement(interval)
            save.performScrollTo().assertIsNotEnabled()
        }
    }

    @Test
    fun saveNormalisesTheValues() = runBlocking {
        repository.reset()
        repository.save(
            ServerSettings(
                beijingNtpServer = "  ",
                beijingApiUrl = " http://127.0.0.1/beijing ",
                jdNtpPort = 0,
                jdApiUrl = " ",
                taobaoNtpServer = " ntp.example ",
                taobaoNtpPort = 70000,
                syncIntervalMs = 200,
            )
        )
        // Blank strings fall back to their defaults and padded text is trimmed. Ports are clamped
        // into 1..65535, so 0 becomes 1 and 70000 becomes 65535. The interval is raised to at
        // least 1000 ms, so 200 becomes 1000. Fields not named here equal the defaults.
        assertEquals(
            ServerSettings(
                beijingApiUrl = "http://127.0.0.1/beijing",
                jdNtpPort = 1,
                taobaoNtpServer = "ntp.example",
                taobaoNtpPort = 65535,
                syncIntervalMs = 1000,
            ),
            repository.current()
        )
    }

    @Test
    fun legacyKeysAndUnknownNamesFallBack() = runBlocking {
        repository.reset()
        // Writes raw keys straight into the DataStore, bypassing save, so the values reach the
        // reader without normalisation.
        context.settingsDataStore.edit {
            it[stringPreferencesKey("ntp_server")] = "legacy.example"
            it[intPreferencesKey("ntp_port")] = 1123
            it[stringPreferencesKey("jd_mode")] = "SNTP"
            it[stringPreferencesKey("selected_source")] = "MOON"
        }
        val current = repository.current()
        // ntp_server and ntp_port carry no source prefix, yet they are read as Beijing's NTP
        // server and port.
        assertEquals("legacy.example", current.beijingNtpServer)
        assertEquals(1123, current.beijingNtpPort)
        // The mode stored as SNTP comes back as HTTP for JD, and the source stored as MOON comes
        // back as BEIJING.
        assertEquals(SyncMode.HTTP, current.jdMode)
        assertEquals(TimeSourceType.BEIJING, current.selectedSource)
    }
}
