package com.norrato

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command (not one of the tests: surefire runs it only when named): Robolectric
 * creates the application and then the manifest's launcher activity, as Android would, and this
 * prints what the screen shows once the clock ticks. -Dnorrato.stubs=true stores first what the
 * settings screen stores for the stand-ins of stubs/; -Dnorrato.clicks=a,b clicks the nodes with
 * those texts or descriptions in turn, as a user would, before the screen is printed.
 */
@RunWith(AndroidJUnit4::class)
class LaunchApp {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        if (System.getProperty("norrato.stubs") == "true") {
            runBlocking {
                SettingsRepository(context).save(
                    ServerSettings(
                        beijingNtpServer = "127.0.0.1",
                        beijingNtpPort = 12300,
                        jdApiUrl = "http://127.0.0.1:8080/jd",
                        taobaoApiUrl = "http://127.0.0.1:8080/taobao",
                    )
                )
            }
        }
        ActivityScenario.launch<Activity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        composeRule.eventually { Regex("""\d{2}:\d{2}:\d{2}\.\d{2}""").matches(composeRule.textOf("clock")) }
        System.getProperty("norrato.clicks").orEmpty().split(',').filter { it.isNotBlank() }.forEach { label ->
            val node = composeRule.onNode(hasText(label) or hasContentDescription(label))
            runCatching { node.performScrollTo() }
            node.performClick()
            val until = System.currentTimeMillis() + 3000
            composeRule.eventually { System.currentTimeMillis() > until }
        }
        println(composeRule.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
    }
}
