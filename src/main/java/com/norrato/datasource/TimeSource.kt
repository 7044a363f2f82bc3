/*
 * Contract for a time source: fetchTime returns a TimeInfo, and isAvailable defaults to true.
 */
package com.norrato.datasource

import com.norrato.model.TimeInfo
import com.norrato.model.TimeSourceType

interface TimeSource {
    suspend fun fetchTime(): TimeInfo
    val sourceType: TimeSourceType
    fun isAvailable(): Boolean = true
}
