/*
 * Robolectric tests of the two services as MainScreen drives them: opening and closing the
 * floating window, the overlay-permission dialog, and the sync service's notification and interval
 * loop. Robolectric only records startService and stopService calls, so each test reads the
 * recorded intent and builds the service itself with Robolectric.buildService. floatingWindows
 * reads the views held by the shadow WindowManager, keeping those with the floating layout's
 * container id, so a test can see a window being added and removed.
 */
package com.norrato

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norrato.repository.ServerSettings
import com.norrato.service.FloatingWindowService
import com.norrato.service.TimeSyncService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(AndroidJUnit4::class)
class ServicesTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NorraToApp>()
    /**
     * A getter, so every read sees the views as they are now rather than at construction.
     */
    private val floatingWindows
        get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            .filter { it.id == R.id.floating_container }

    @Test
    fun floatingWindowShowsTheLiveTimeOfTheSelectedSource() {
        // ShadowSettings backs Settings.canDrawOverlays, which MainScreen reads on each resume. It
        // is set before launch so that the first resume already sees it.
        ShadowSettings.setCanDrawOverlays(true)
        launchMain()
        composeRule.onNodeWithText("开启悬浮窗").performClick()
        // nextStartedService takes the recorded intent; the service itself has not run yet.
        val started = shadowOf(app).nextStartedService
        assertEquals(FloatingWindowService::class.java.name, started.component!!.className)
        // The button text switches before any service exists, so the screen marks the window
        // active on its own.
        composeRule.onNodeWithText("关闭悬浮窗").assertExists()

        // create() runs onCreate, which injects the repository, adds the window and starts the
        // collector.
        val service = Robolectric.buildService(FloatingWindowService::class.java, started).create()
        val window = floatingWindows.single()
        val mainTime = window.findViewById<TextView>(R.id.tv_main_time)!!
        // The test waits until the collector writes its first time. tv_millis must then hold a dot
        // and two digits, the split that FloatingWindowService makes.
        composeRule.eventually { Regex("""\d{2}:\d{2}:\d{2}""").matches(mainTime.text) }
        assertTrue(Regex("""\.\d{2}""").matches(window.findViewById<TextView>(R.id.tv_millis)!!.text))
        // Before any choice is made, the selected source is the Beijing one.
        assertEquals("北京时间", window.findViewById<TextView>(R.id.tv_source_label)!!.text)

        // Choosing Taobao on the screen must reach the window's label, through the repository's
        // selectedSource flow.
        composeRule.onNodeWithText("淘宝时间").performScrollTo().performClick()
        composeRule.eventually { window.findViewById<TextView>(R.id.tv_source_label)!!.text == "淘宝时间" }

        composeRule.onNodeWithText("关闭悬浮窗").performClick()
        // The stop request is recorded with the same component. destroy() then runs onDestroy,
        // which must remove the view.
        assertEquals(started.component, shadowOf(app).nextStoppedService.component)
        service.destroy()
        assertTrue(floatingWindows.isEmpty())
    }

    @Test
    fun withoutOverlayPermissionTheAppAsksAndAddsNoWindow() {
        // Without permission, tapping open shows the dialog and starts no service. Confirming
        // opens the system overlay settings, and the open button stays as it was.
        ShadowSettings.setCanDrawOverlays(false)
        launchMain()
        composeRule.onNodeWithText("开启悬浮窗").performClick()
        composeRule.onNodeWithText("需要悬浮窗权限").assertExists()
        assertNull(shadowOf(app).nextStartedService)

        composeRule.onNodeWithText("去设置").performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(floatingWindows.isEmpty())
        composeRule.onNodeWithText("开启悬浮窗").assertExists()
    }

    @Test
    fun syncServiceNotifiesAndSyncsAgainEveryInterval() {
        // Both servers answer with the current time. The HTTP server serves JD and Taobao, so one
        // full sync makes 1 NTP request and 2 HTTP requests.
        LoopbackNtpServer { System.currentTimeMillis() }.use { ntp ->
            LoopbackHttpServer { """{"serverTime":${System.currentTimeMillis()}}""" }.use { http ->
                shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
                launchMain(
                    ServerSettings(
                        beijingNtpServer = "127.0.0.1",
                        beijingNtpPort = ntp.port,
                        jdApiUrl = http.url,
                        taobaoApiUrl = http.url,
                    )
                )
                val started = shadowOf(app).nextStartedService
                assertEquals(TimeSyncService::class.java.name, started.component!!.className)

                val controller = Robolectric.buildService(TimeSyncService::class.java, started).create()
                try {
                    val service = controller.get()
                    // The notification passed to startForeground must carry ic_notification.
                    val notification = shadowOf(service).lastForegroundNotification
                    assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
                    // The first full sync, run as the service starts, accounts for exactly 1 NTP
                    // request and 2 HTTP requests.
                    composeRule.eventually { ntp.requests.get() == 1 && http.requests.get() == 2 }

                    // A 300 ms interval cancels the current wait, so at least two more rounds
                    // follow quickly: at least 3 NTP and 6 HTTP requests in all.
                    service.timeRepository.setSyncInterval(300)
                    composeRule.eventually { ntp.requests.get() >= 3 && http.requests.get() >= 6 }
                    // Every post reuses NOTIFICATION_ID, so exactly one notification remains. Its
                    // title carries the status label and its text the display time.
                    val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
                    assertTrue(posted.extras.getCharSequence("android.title")!!.contains("已同步"))
                    assertTrue(Regex("""\d{2}:\d{2}:\d{2}\.\d{2}""").matches(posted.extras.getCharSequence("android.text")!!))
                } finally {
                    // Stops the sync loop, which would otherwise go on reading the shared settings.
                    controller.destroy()
                }
            }
        }
    }
}
