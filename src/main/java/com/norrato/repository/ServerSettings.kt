/*
 * Holds every sync setting as one immutable value, with a default for each field. Each source has
 * a mode, an NTP host and port, and an API URL, and a sync interval and the chosen source are
 * shared by all.
 */
package com.norrato.repository

import com.norrato.model.TimeSourceType

/**
 * Change a field with copy(). The default interval of 60_000 ms is one minute, and only Beijing
 * defaults to NTP mode.
 */
data class ServerSettings(
    val beijingMode: SyncMode = SyncMode.NTP,
    val beijingNtpServer: String = DEFAULT_NTP_SERVER,
    val beijingNtpPort: Int = DEFAULT_NTP_PORT,
    val beijingApiUrl: String = "",
    val jdMode: SyncMode = SyncMode.HTTP,
    val jdNtpServer: String = DEFAULT_JD_NTP_SERVER,
    val jdNtpPort: Int = DEFAULT_NTP_PORT,
    val jdApiUrl: String = DEFAULT_JD_API_URL,
    val taobaoMode: SyncMode = SyncMode.HTTP,
    val taobaoNtpServer: String = DEFAULT_TAOBAO_NTP_SERVER,
    val taobaoNtpPort: Int = DEFAULT_NTP_PORT,
    val taobaoApiUrl: String = DEFAULT_TAOBAO_API_URL,
    val syncIntervalMs: Long = DEFAULT_SYNC_INTERVAL_MS,
    val selectedSource: TimeSourceType = TimeSourceType.BEIJING
) {
    companion object {
        /**
         * The NTP hosts are kept in a fixed order, and all three are the sources' default hosts.
         */
        val BACKUP_NTP_SERVERS = listOf("ntp1.aliyun.com", "ntp2.aliyun.com", "ntp.aliyun.com")
    }
}
