/*
 * Bundles the current time, timestamp, selected source, sync status and per-source data; it is
 * internal, for TimeViewModel to combine.
 */
package com.norrato.viewmodel

import com.norrato.model.SyncStatus
import com.norrato.model.TimeInfo
import com.norrato.model.TimeSourceType

internal data class BaseUiState(
    val currentTime: String,
    val currentTimestamp: Long,
    val selectedSource: TimeSourceType,
    val syncStatus: SyncStatus,
    val timeData: Map<TimeSourceType, TimeInfo>
)
