/*
 * Tests the time sources and NtpClient against loopback servers and against ports where nothing
 * listens, with no UI. store resets and then saves settings, so each source reads exactly the
 * configuration a test sets. JdTimeSource.parseTimestamp is tested on raw response bodies.
 * fetchTime results are checked for success, error text, latency and timestamp.
 */
package com.norrato

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norrato.datasource.BeijingTimeSource
import com.norrato.datasource.JdTimeSource
import com.norrato.datasource.NtpClient
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository
import com.norrato.repository.SyncMode
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TimeSourceRulesTest {
    private val settings = SettingsRepository(ApplicationProvider.getApplicationContext())

    private fun store(value: ServerSettings) = runBlocking {
        settings.reset()
        settings.save(value)
    }

    @Test
    fun parseTimestampTriesItsPatternsInOrder() {
        val source = JdTimeSource(settings)
        // serverTime as a bare number and data.t as a quoted string are both accepted.
        assertEquals(1700000000123L, source.parseTimestamp("""{"serverTime": 1700000000123}"""))
        assertEquals(1700000000456L, source.parseTimestamp("""{"data":{"t":"1700000000456"},"ret":["SUCCESS"]}"""))
        // The quoted "t" wins over a bare "t" that comes first in the body.
        assertEquals(7L, source.parseTimestamp("""{"t": 5, "data": {"t": "7"}}"""))
        // Digits too long for a Long fall through to the next pattern.
        assertEquals(42L, source.parseTimestamp("""{"serverTime": 99999999999999999999, "timestamp": 42}"""))
        // A bare number under data is accepted when no earlier pattern matched; a non-numeric
        // value yields null.
        assertEquals(88L, source.parseTimestamp("""{"data": 88}"""))
        assertNull(source.parseTimestamp("""{"serverTime": "soon"}"""))
    }

    @Test
    fun httpFailuresComeBackAsFailedTimeInfo() = runBlocking {
        // Beijing switches to HTTP mode with its default blank URL, while JD points at a port
        // where nothing listens.
        store(ServerSettings(beijingMode = SyncMode.HTTP, jdApiUrl = "http://127.0.0.1:${closedTcpPort()}/time"))

        val blank = BeijingTimeSource(settings).fetchTime()
        assertFalse(blank.isSuccess)
        // A blank URL is reported as a failed result with latency and timestamp both 0, rather
        // than thrown.
        assertEquals("未配置 HTTP API 地址", blank.errorMessage)
        assertEquals(0L, blank.latencyMs)
        assertEquals(0L, blank.timestamp)

        val refused = JdTimeSource(settings).fetchTime()
        assertFalse(refused.isSuccess)
        // A refused connection also comes back as a failed result with a non-blank message instead
        // of throwing.
        assertTrue(refused.errorMessage!!.isNotBlank())
    }

    @Test
    fun ntpReadsTheTransmitTimeAndAddsHalfTheRoundTrip() = runBlocking {
        val serverTime = 1_700_000_000_500L
        LoopbackNtpServer { serverTime }.use { server ->
            // The 32-bit fraction 0x80000000 is exactly 500 ms.
            assertEquals(serverTime, NtpClient.fetch("127.0.0.1", server.port))

            // The padded host is trimmed by save before the source uses it.
            store(ServerSettings(beijingNtpServer = " 127.0.0.1 ", beijingNtpPort = server.port))
            val info = BeijingTimeSource(settings).fetchTime()
            assertTrue(info.isSuccess)
            // fetchTime adds half the measured round trip to the server's time, so a 4 ms round
            // trip gives serverTime + 2. NtpClient.fetch alone returns the transmit time
            // unchanged.
            assertEquals(serverTime + info.latencyMs / 2, info.timestamp)
        }
    }

    @Test
    fun unreachableNtpServerGivesNull() = runBlocking {
        // No UDP server answers on the borrowed port number, so fetch returns null rather than
        // throwing.
        assertNull(NtpClient.fetch("127.0.0.1", closedTcpPort()))
    }

    /**
     * Binds a free TCP port and closes it at once, leaving a port number with no listener.
     */
    private fun closedTcpPort() = ServerSocket(0).use { it.localPort }
}
