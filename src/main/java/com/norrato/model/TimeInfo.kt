/*
 * Holds one sync result: timestamps, source, latency and outcome.
 */
package com.norrato.model

data class TimeInfo(
    val timestamp: Long,
    val localTimestamp: Long,
    val source: TimeSourceType,
    val latencyMs: Long,
    val isSuccess: Boolean,
    val errorMessage: String? = null
)
