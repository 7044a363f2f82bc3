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
    val beijingNtpServer: String = "ntp.aliyun.com",
    val beijingNtpPort: Int = 123,
    val beijingApiUrl: String = "",
    val jdMode: SyncMode = SyncMode.HTTP,
    val jdNtpServer: String = "ntp1.aliyun.com",
    val jdNtpPort: Int = 123,
    val jdApiUrl: String = "https://a.jd.com//ajax/queryServerData.html",
    val taobaoMode: SyncMode = SyncMode.HTTP,
    val taobaoNtpServer: String = "ntp2.aliyun.com",
    val taobaoNtpPort: Int = 123,
    val taobaoApiUrl: String = "https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp",
    val syncIntervalMs: Long = 60_000,
    val selectedSource: TimeSourceType = TimeSourceType.BEIJING
) {
    companion object {
        /**
         * The NTP hosts are kept in a fixed order, and all three are the sources' default hosts.
         */
        val BACKUP_NTP_SERVERS = listOf("ntp1.aliyun.com", "ntp2.aliyun.com", "ntp.aliyun.com")
    }
}
