/*
 * Turns millisecond epoch timestamps into clock and date strings in the fixed Asia/Shanghai zone,
 * renders latencies as ms, seconds or minutes, and advances a synced timestamp by local elapsed
 * time. Each formatter builds a new SimpleDateFormat per call, so calls share no state.
 */
package com.norrato.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeFormatter {
    
    /**
     * 格式化精确到厘秒的时间
     * @param timestamp 毫秒时间戳
     * @return 格式化后的时间字符串 HH:mm:ss.SS
     */
    fun formatPreciseTime(timestamp: Long): String {
        val date = Date(timestamp)
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        
        val baseTime = sdf.format(date)
        // The sub-second part comes from the raw timestamp and is truncated, not rounded:
        // 1,234,567 ms leaves 567, which becomes 56 centiseconds and the suffix ".56".
        val milliseconds = timestamp % 1000
        
        // 保留两位毫秒（厘秒）
        val centiseconds = (milliseconds / 10).toInt()
        
        return "$baseTime.${String.format(Locale.getDefault(), "%02d", centiseconds)}"
    }
    
    /**
     * 格式化时间为带毫秒的字符串
     * @param timestamp 毫秒时间戳
     * @return 格式化后的时间字符串 HH:mm:ss.SSS
     */
    fun formatTimeWithMillis(timestamp: Long): String {
        val date = Date(timestamp)
        val sdf = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        return sdf.format(date)
    }
    
    /**
     * 格式化为日期时间字符串
     * @param timestamp 毫秒时间戳
     * @return 格式化后的日期时间字符串 yyyy-MM-dd HH:mm:ss
     */
    fun formatDateTime(timestamp: Long): String {
        val date = Date(timestamp)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        return sdf.format(date)
    }
    
    /**
     * 计算并格式化延迟
     * @param latencyMs 延迟毫秒数
     * @return 格式化后的延迟字符串
     */
    fun formatLatency(latencyMs: Long): String {
        return when {
            latencyMs < 1000 -> "${latencyMs}ms"
            // From 1000 to 59999 ms the value is shown in seconds to one decimal, so 1500 gives
            // "1.5s"; from 60000 up it is shown in minutes, so 90000 gives "1.5m".
            latencyMs < 60000 -> "${String.format("%.1f", latencyMs / 1000.0)}s"
            else -> "${String.format("%.1f", latencyMs / 60000.0)}m"
        }
    }
    
    /**
     * 插值计算当前时间
     * 根据上次同步的时间戳和本地时间差，计算当前时间
     * @param syncedTimestamp 上次同步的时间戳
     * @param syncedLocalTime 同步时的本地时间
     * @param currentLocalTime 当前本地时间
     * @return 插值后的时间戳
     */
    fun interpolateTime(syncedTimestamp: Long, syncedLocalTime: Long, currentLocalTime: Long): Long {
        // For a sync at server time 1000 and local time 500, a current local time of 800 gives
        // 1000 + 300 = 1300.
        val elapsed = currentLocalTime - syncedLocalTime
        return syncedTimestamp + elapsed
    }
}
