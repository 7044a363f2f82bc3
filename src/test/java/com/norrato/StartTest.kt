package com.norrato

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launcherShowsTickingClockSourceAndStatus() {
        composeRule.onNodeWithText("北京时间", useUnmergedTree = true).assertExists()
        composeRule.waitUntil(5000) {
            composeRule.onAllNodes(androidx.compose.ui.test.hasText(Regex("""\d{2}:\d{2}:\d{2}\.\d{2}""").toString()))
                .fetchSemanticsNodes().isNotEmpty()
        }
    }
}
