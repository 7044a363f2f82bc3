/*
 * Provides loopback fake servers and Compose-rule helpers shared by the Robolectric tests. Each of
 * the two servers binds an ephemeral port, answers every request from a caller-supplied function
 * and counts requests in an AtomicInteger. A test can therefore point settings at a server and
 * wait for the count to change, closing it afterwards through use. launchMain stores the settings
 * to start from before launching, and eventually pumps the main looper while polling.
 */
package com.norrato

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** An NTP server on loopback whose transmit time is [timeMs]; [requests] counts the queries. */
class LoopbackNtpServer(private val timeMs: () -> Long) : AutoCloseable {
    /**
     * Port 0 lets the system pick a free UDP port, which is then read back as port.
     */
    private val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
    val port: Int = socket.localPort
    val requests = AtomicInteger()

    init {
        // A daemon thread, so a server left open does not keep the test JVM running.
        thread(isDaemon = true) {
            // One buffer is reused for every query; its contents are never inspected, and only the
            // sender's address is used.
            val request = ByteArray(48)
            while (!socket.isClosed) {
                val packet = DatagramPacket(request, request.size)
                // close() makes the blocked receive throw, which ends the thread.
                runCatching { socket.receive(packet) }.onFailure { return@thread }
                requests.incrementAndGet()
                // timeMs is read once per query, so a moving clock can be served; adding the
                // offset moves Unix milliseconds onto the NTP timescale.
                val ntpMs = timeMs() + 2208988800000L
                val reply = ByteArray(48).apply { this[0] = 0x24 }
                val seconds = ntpMs / 1000
                // Turns the leftover milliseconds into a 32-bit binary fraction of a second: 250
                // ms gives (250 shl 32) / 1000 = 0x40000000.
                val fraction = (ntpMs % 1000 shl 32) / 1000
                // Bytes 40–47 hold the transmit timestamp, written big-endian. At i = 0 the loop
                // takes bits 24–31, and toByte keeps only the low 32 bits of each value.
                for (i in 0 until 4) {
                    reply[40 + i] = (seconds shr (24 - 8 * i)).toByte()
                    reply[44 + i] = (fraction shr (24 - 8 * i)).toByte()
                }
                // The reply goes back to whichever address the query came from.
                socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
        }
    }

    override fun close() = socket.close()
}

/** An HTTP server on loopback answering every GET with [body]; [requests] counts them. */
class LoopbackHttpServer(private val body: () -> String) : AutoCloseable {
    /**
     * Port 0 picks a free TCP port, and a backlog of 0 leaves the queue length to the system.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val requests = AtomicInteger()
    val url = "http://127.0.0.1:${server.address.port}/time"

    init {
        // The root context catches every path, not only /time, and ignores the request method.
        // body is evaluated once per request.
        server.createContext("/") { exchange ->
            requests.incrementAndGet()
            val bytes = body().toByteArray()
            // The exact byte length is sent as the content length, and closing responseBody
            // completes the exchange.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /**
     * stop(0) shuts the server down at once, without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}

/** Stores [settings] in place of whatever an earlier test left, then starts the launcher activity. */
fun launchMain(settings: ServerSettings = ServerSettings()): ActivityScenario<MainActivity> {
    val repository = SettingsRepository(ApplicationProvider.getApplicationContext())
    runBlocking {
        repository.reset()
        repository.save(settings)
    }
    return ActivityScenario.launch(MainActivity::class.java)
}

/**
 * Joins the node's Text values with ", ". fetchSemanticsNode fails unless exactly one node carries
 * the tag.
 */
fun ComposeTestRule.textOf(tag: String): String =
    onNodeWithTag(tag).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()

/**
 * Succeeds as soon as at least one node contains the text as a substring, so several matches are
 * fine.
 */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Waits for [condition], running the main looper between checks so that view-model work resumes. */
fun ComposeTestRule.eventually(timeoutMs: Long = 10_000, condition: () -> Boolean) = waitUntil(timeoutMs) {
    // The condition is checked after each idle, so it sees the results of the work just run.
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}
