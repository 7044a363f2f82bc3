/*
 * Keeps the latest fetch result from each of three time sources and a ticking display clock based
 * on the selected source. A sync stores TimeInfo results in timeData. It then copies the selected
 * source's successful timestamp pair into a baseline, and every clock read interpolates from that
 * baseline against the local clock. A loop started by startDisplayUpdates republishes the
 * interpolated time every ten milliseconds until stopDisplayUpdates cancels it. Selecting or
 * syncing the chosen source reapplies the baseline at once, so the clock moves without waiting for
 * the next tick.
 */
package com.norrato.repository

import com.norrato.datasource.BeijingTimeSource
import com.norrato.datasource.JdTimeSource
import com.norrato.datasource.TaobaoTimeSource
import com.norrato.datasource.TimeSource
import com.norrato.model.SyncStatus
import com.norrato.model.TimeInfo
import com.norrato.model.TimeSourceType
import com.norrato.util.TimeFormatter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Singleton
class TimeRepository @Inject constructor(
    private val settingsRepository: SettingsRepository
) {
    /**
     * There is one instance per source type, each given the settings repository. syncAllSources
     * walks this map, and syncSource returns early for any type missing from it.
     */
    private val timeSources: Map<TimeSourceType, TimeSource> = mapOf(
        TimeSourceType.BEIJING to BeijingTimeSource(settingsRepository),
        TimeSourceType.JD to JdTimeSource(settingsRepository),
        TimeSourceType.TAOBAO to TaobaoTimeSource(settingsRepository)
    )

    private val _timeData = MutableStateFlow<Map<TimeSourceType, TimeInfo>>(emptyMap())
    val timeData: StateFlow<Map<TimeSourceType, TimeInfo>> = _timeData.asStateFlow()

    private val _selectedSource = MutableStateFlow(TimeSourceType.BEIJING)
    val selectedSource: StateFlow<TimeSourceType> = _selectedSource.asStateFlow()

    private val _syncStatus = MutableStateFlow(SyncStatus.IDLE)
    val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    /**
     * The background sync runs at this interval; the settings set it through setSyncInterval.
     */
    private val _syncIntervalMs = MutableStateFlow(DEFAULT_SYNC_INTERVAL_MS)
    val syncIntervalMs: StateFlow<Long> = _syncIntervalMs.asStateFlow()

    private val _currentTime = MutableStateFlow("")
    val currentTime: StateFlow<String> = _currentTime.asStateFlow()

    /**
     * Seeded with the local clock so readers get a number before the first tick.
     */
    private val _currentTimestamp = MutableStateFlow(System.currentTimeMillis())
    val currentTimestamp: StateFlow<Long> = _currentTimestamp.asStateFlow()

    private var updateJob: Job? = null
    /**
     * Until a successful result for the selected source is applied, both baseline values hold
     * local clock readings taken at construction, so the clock starts from the device's own time.
     */
    private var lastSyncedTime: Long = System.currentTimeMillis()
    private var lastSyncedLocalTime: Long = System.currentTimeMillis()
    private val scope = CoroutineScope(Dispatchers.Default)

    fun setSelectedSource(source: TimeSourceType) {
        selectSourceAndRefresh(source)
    }

    /**
     * The baseline is applied before the clock is refreshed. In the reverse order, one value
     * computed from the previous source would be published.
     */
    fun selectSourceAndRefresh(source: TimeSourceType) {
        _selectedSource.value = source
        applySelectedBaseline()
        updateCurrentTime()
    }

    fun setSyncInterval(intervalMs: Long) {
        _syncIntervalMs.value = intervalMs
    }

    fun startDisplayUpdates() {
        // Keeps repeated calls from starting a second loop.
        if (updateJob?.isActive == true) return

        updateJob = scope.launch {
            while (isActive) {
                updateCurrentTime()
                delay(10L)
            }
        }
    }

    fun stopDisplayUpdates() {
        updateJob?.cancel()
        updateJob = null
    }

    suspend fun syncAllSources() {
        _syncStatus.value = SyncStatus.SYNCING

        val results = mutableMapOf<TimeSourceType, TimeInfo>()
        var hasSuccess = false

        // Sources are fetched one after another, and a thrown exception becomes a failed TimeInfo
        // for that type without stopping the rest. The status is SYNCED if any source succeeded,
        // even when the selected one failed.
        timeSources.forEach { (sourceType, source) ->
            try {
                val result = source.fetchTime()
                results[sourceType] = result
                if (result.isSuccess) {
                    hasSuccess = true
                }
            } catch (e: Exception) {
                results[sourceType] = TimeInfo(
                    timestamp = 0,
                    localTimestamp = System.currentTimeMillis(),
                    source = sourceType,
                    latencyMs = 0,
                    isSuccess = false,
                    errorMessage = e.message
                )
            }
        }

        _timeData.value = results
        // If the selected source failed this round, the previous baseline stays, so the clock
        // keeps running from the last success.
        applySelectedBaseline()
        updateCurrentTime()
        _syncStatus.value = if (hasSuccess) SyncStatus.SYNCED else SyncStatus.FAILED
    }

    suspend fun syncSource(sourceType: TimeSourceType) {
        val source = timeSources[sourceType] ?: return

        _syncStatus.value = SyncStatus.SYNCING

        val result = try {
            source.fetchTime()
        } catch (e: Exception) {
            TimeInfo(
                timestamp = 0,
                localTimestamp = System.currentTimeMillis(),
                source = sourceType,
                latencyMs = 0,
                isSuccess = false,
                errorMessage = e.message
            )
        }

        // A new map is built and assigned so the StateFlow sees an unequal value and emits.
        // Changing the held map in place would leave collectors unnotified.
        val currentData = _timeData.value.toMutableMap()
        currentData[sourceType] = result
        _timeData.value = currentData

        // Only the selected source moves the baseline; syncing another type just updates its
        // entry.
        if (sourceType == _selectedSource.value) {
            applySelectedBaseline()
            updateCurrentTime()
        }

        _syncStatus.value = if (result.isSuccess) SyncStatus.SYNCED else SyncStatus.FAILED
    }

    /**
     * Missing or failed entries are skipped. For example, selecting a type whose last fetch failed
     * keeps the timestamp pair from whichever source last succeeded.
     */
    @Synchronized
    private fun applySelectedBaseline() {
        _timeData.value[_selectedSource.value]
            ?.takeIf { it.isSuccess }
            ?.let { selectedTimeInfo ->
                lastSyncedTime = selectedTimeInfo.timestamp
                lastSyncedLocalTime = selectedTimeInfo.localTimestamp
            }
    }

    @Synchronized
    private fun interpolatedNow(): Long {
        return TimeFormatter.interpolateTime(
            syncedTimestamp = lastSyncedTime,
            syncedLocalTime = lastSyncedLocalTime,
            currentLocalTime = System.currentTimeMillis()
        )
    }

    private fun updateCurrentTime() {
        val interpolatedTimestamp = interpolatedNow()
        _currentTimestamp.value = interpolatedTimestamp
        _currentTime.value = TimeFormatter.formatPreciseTime(interpolatedTimestamp)
    }

    /**
     * Computed on demand from the baseline, so it is current even while the display loop is
     * stopped.
     */
    fun getCurrentDisplayTime(): String {
        return TimeFormatter.formatPreciseTime(interpolatedNow())
    }

    fun getCurrentDisplayTimestamp(): Long {
        return interpolatedNow()
    }

    fun getTimeInfo(sourceType: TimeSourceType): TimeInfo? {
        return _timeData.value[sourceType]
    }

    /**
     * Returns the stored result even if it failed, unlike the baseline, which only takes
     * successes.
     */
    fun getCurrentTimeInfo(): TimeInfo? {
        return _timeData.value[_selectedSource.value]
    }
}
