/*
 * Builds a TimeInfo for one source by reading the current settings on every call, so configuration
 * changes apply on the next fetch. Depending on the mode, it either queries NTP servers in turn or
 * requests the configured HTTP URL and extracts a number from the response body. Subclasses only
 * choose which settings fields apply through the four abstract hooks. Failures come back as an
 * unsuccessful TimeInfo instead of being thrown.
 */
package com.norrato.datasource

import com.norrato.model.TimeInfo
import com.norrato.model.TimeSourceType
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository
import com.norrato.repository.SyncMode

abstract class ConfigurableTimeSource(
    private val settingsRepository: SettingsRepository,
    override val sourceType: TimeSourceType
) : BaseHttpTimeSource() {

    override suspend fun fetchTime(): TimeInfo {
        val settings = settingsRepository.current()
        if (modeOf(settings) == SyncMode.NTP) {
            return fetchFromNtp(settings)
        }
        val url = urlOf(settings)
        // A blank URL fails at once, with zero latency and no request sent.
        if (url.isBlank()) {
            return failed("未配置 HTTP API 地址")
        }
        val requestStart = System.currentTimeMillis()
        // Half of the measured round trip is added as an estimate of the one-way delay. For
        // example, a server value of 1000 with 80 ms latency gives 1040.
        return fetchUrl(url).fold(
            onSuccess = { response ->
                val requestEnd = System.currentTimeMillis()
                val latency = requestEnd - requestStart
                parseTimestamp(response)?.let { ts ->
                    TimeInfo(
                        timestamp = ts + latency / 2,
                        localTimestamp = requestEnd,
                        source = sourceType,
                        latencyMs = latency,
                        isSuccess = true
                    )
                } ?: failed("解析时间戳失败：${response.take(120)}", latency)
            },
            onFailure = { failed(it.message ?: "网络请求失败", System.currentTimeMillis() - requestStart) }
        )
    }

    private suspend fun fetchFromNtp(settings: ServerSettings): TimeInfo {
        val primaryServer = ntpServerOf(settings)
        val port = ntpPortOf(settings)
        // The primary server comes first, then the backups. Trimming, dropping blanks and distinct
        // stop a server from being queried twice, and all servers use the same port.
        val servers = (listOf(primaryServer) + ServerSettings.BACKUP_NTP_SERVERS)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        servers.forEach { server ->
            // start is taken per server, so the latency counts only the server that answered.
            val start = System.currentTimeMillis()
            val ntpTime = NtpClient.fetch(server, port)
            if (ntpTime != null) {
                val end = System.currentTimeMillis()
                val latency = end - start
                return TimeInfo(
                    timestamp = ntpTime + latency / 2,
                    localTimestamp = end,
                    source = sourceType,
                    latencyMs = latency,
                    isSuccess = true
                )
            }
        }
        // Only the primary server appears in the message, even when backups were tried too.
        return failed("无法连接 NTP 服务器 ${primaryServer}:${port}")
    }

    /**
     * Failures carry timestamp 0, so callers must check isSuccess before using the timestamp.
     */
    protected fun failed(message: String, latency: Long = 0L) = TimeInfo(
        timestamp = 0L,
        localTimestamp = System.currentTimeMillis(),
        source = sourceType,
        latencyMs = latency,
        isSuccess = false,
        errorMessage = message
    )

    override fun parseTimestamp(response: String): Long? {
        val patterns = listOf(
            """"serverTime"\s*:\s*(\d+)""",
            """"t"\s*:\s*"(\d+)"""",
            """"t"\s*:\s*(\d+)""",
            """"timestamp"\s*:\s*(\d+)""",
            """"time"\s*:\s*(\d+)""",
            """"data"\s*:\s*(\d+)"""
        )
        // Patterns are tried in order, and the first whose digits parse as a Long wins. Digits too
        // large for a Long give null, and the next pattern is tried. The quoted "t" form is
        // checked before the bare one.
        for (pattern in patterns) {
            Regex(pattern).find(response)?.groupValues?.get(1)?.toLongOrNull()?.let { return it }
        }
        return null
    }

    /**
     * Each subclass maps these hooks to its own settings fields.
     */
    protected abstract fun modeOf(settings: ServerSettings): SyncMode
    protected abstract fun urlOf(settings: ServerSettings): String
    protected abstract fun ntpServerOf(settings: ServerSettings): String
    protected abstract fun ntpPortOf(settings: ServerSettings): Int
}
