/*
 * Enumerates the stages and outcomes a time sync can report.
 */
package com.norrato.model

enum class SyncStatus {
    IDLE,
    SYNCING,
    SYNCED,
    FAILED,
    OFFLINE
}
