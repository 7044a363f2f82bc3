package com.norrato.viewmodel

import com.norrato.model.SyncStatus
import com.norrato.model.TimeInfo
import com.norrato.model.TimeSourceType

/**
 * UI 状态数据类
 */
data class TimeUiState(
    val currentTime: String = "00:00:00.00",
    val currentTimestamp: Long = System.currentTimeMillis(),
    val selectedSource: TimeSourceType = TimeSourceType.BEIJING,
    val syncStatus: SyncStatus = SyncStatus.IDLE,
    val beijingTime: TimeInfo? = null,
    val jdTime: TimeInfo? = null,
    val taobaoTime: TimeInfo? = null,
    val isFloatingWindowActive: Boolean = false,
    val hasOverlayPermission: Boolean = false,
    val isSyncing: Boolean = false
)
