/*
 * Sends one client request over UDP to an NTP server and returns the server's transmit time in
 * milliseconds. Any error returns null, and the work runs on the IO dispatcher.
 */
package com.norrato.datasource

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NtpClient {

    suspend fun fetch(server: String, port: Int): Long? = withContext(Dispatchers.IO) {
        var socket: DatagramSocket? = null
        try {
            val address = InetAddress.getByName(server)
            // receive waits at most 5000 ms, and a timeout ends in null.
            socket = DatagramSocket().apply { soTimeout = 5000 }
            val buffer = ByteArray(48)

            // LI = 0, VN = 4, Mode = 3 (Client)
            buffer[0] = 0x23

            val packet = DatagramPacket(buffer, buffer.size, address, port)
            socket.send(packet)

            // The same 48-byte buffer receives the reply, which overwrites the request.
            val responsePacket = DatagramPacket(buffer, buffer.size)
            socket.receive(responsePacket)

            val seconds = buffer.longAt(40)
            val fraction = buffer.longAt(44)
            // The 32-bit fraction is scaled to milliseconds; for example, 0x80000000 adds 500.
            val timestamp = (seconds * 1000) + ((fraction * 1000) / 0x100000000L)
            timestamp - 2208988800000L
        } catch (_: Exception) {
            null
        } finally {
            socket?.close()
        }
    }

    /**
     * Reads four bytes big-endian as an unsigned value, and masking with 0xFF stops sign
     * extension.
     */
    private fun ByteArray.longAt(offset: Int): Long {
        return ((this[offset].toLong() and 0xFF) shl 24) or
            ((this[offset + 1].toLong() and 0xFF) shl 16) or
            ((this[offset + 2].toLong() and 0xFF) shl 8) or
            (this[offset + 3].toLong() and 0xFF)
    }
}
