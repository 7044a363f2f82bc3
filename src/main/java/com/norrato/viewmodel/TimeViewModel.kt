/*
 * Exposes one screen-level state stream built from the time repository's flows plus two local
 * flags for the floating window and overlay permission, and forwards user actions to the
 * repository. Selecting a source or changing the sync interval updates the time repository at once
 * and saves the choice to the settings repository in the background. Both combined flows start
 * eagerly on viewModelScope, so they stay collected for the ViewModel's whole life.
 */
package com.norrato.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrato.model.SyncStatus
import com.norrato.model.TimeSourceType
import com.norrato.repository.SettingsRepository
import com.norrato.repository.TimeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TimeViewModel @Inject constructor(
    private val timeRepository: TimeRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    private val _isFloatingWindowActive = MutableStateFlow(false)
    val isFloatingWindowActive: StateFlow<Boolean> = _isFloatingWindowActive.asStateFlow()

    private val _hasOverlayPermission = MutableStateFlow(false)
    val hasOverlayPermission: StateFlow<Boolean> = _hasOverlayPermission.asStateFlow()

    /**
     * combine emits only after all five flows have emitted once, so until then readers see this
     * initial snapshot: an empty time string, BEIJING and IDLE, with the timestamp taken when the
     * ViewModel was built.
     */
    private val baseState = combine(
        timeRepository.currentTime,
        timeRepository.currentTimestamp,
        timeRepository.selectedSource,
        timeRepository.syncStatus,
        timeRepository.timeData
    ) { currentTime, currentTimestamp, selectedSource, syncStatus, timeData ->
        BaseUiState(
            currentTime = currentTime,
            currentTimestamp = currentTimestamp,
            selectedSource = selectedSource,
            syncStatus = syncStatus,
            timeData = timeData
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, BaseUiState(
        currentTime = "",
        currentTimestamp = System.currentTimeMillis(),
        selectedSource = TimeSourceType.BEIJING,
        syncStatus = SyncStatus.IDLE,
        timeData = emptyMap()
    ))

    /**
     * A missing map key gives null, so the initial empty timeData leaves beijingTime, jdTime and
     * taobaoTime all null.
     */
    val uiState: StateFlow<TimeUiState> = combine(
        baseState,
        _isFloatingWindowActive,
        _hasOverlayPermission
    ) { base, isFloating, hasPermission ->
        TimeUiState(
            currentTime = base.currentTime,
            currentTimestamp = base.currentTimestamp,
            selectedSource = base.selectedSource,
            syncStatus = base.syncStatus,
            beijingTime = base.timeData[TimeSourceType.BEIJING],
            jdTime = base.timeData[TimeSourceType.JD],
            taobaoTime = base.timeData[TimeSourceType.TAOBAO],
            isFloatingWindowActive = isFloating,
            hasOverlayPermission = hasPermission,
            isSyncing = base.syncStatus == SyncStatus.SYNCING
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, TimeUiState())

    init {
        // Restore the persisted source and sync interval into the repository
        viewModelScope.launch {
            val settings = settingsRepository.current()
            timeRepository.setSelectedSource(settings.selectedSource)
            timeRepository.setSyncInterval(settings.syncIntervalMs)
        }
        // Display updates start without waiting for the launched restore above, so early ticks may
        // use the repository's own default source and interval until the stored settings are
        // applied.
        timeRepository.startDisplayUpdates()
    }

    /**
     * Each call launches its own coroutine, so rapid taps can run overlapping syncs. Nothing in
     * this class prevents that.
     */
    fun syncNow() {
        viewModelScope.launch {
            timeRepository.syncAllSources()
        }
    }

    fun syncSource(sourceType: TimeSourceType) {
        viewModelScope.launch {
            timeRepository.syncSource(sourceType)
        }
    }

    /**
     * The repository changes synchronously, so the UI follows the choice at once. copy keeps every
     * other stored setting as it was.
     */
    fun selectTimeSource(sourceType: TimeSourceType) {
        timeRepository.selectSourceAndRefresh(sourceType)
        viewModelScope.launch {
            settingsRepository.update { copy(selectedSource = sourceType) }
        }
    }

    /**
     * This only records what the caller reports. The permission itself is never checked here.
     */
    fun setHasOverlayPermission(hasPermission: Boolean) {
        _hasOverlayPermission.value = hasPermission
    }

    /**
     * This and the next two methods only change the flag feeding uiState, without consulting
     * hasOverlayPermission.
     */
    fun startFloatingWindow() {
        _isFloatingWindowActive.value = true
    }

    fun stopFloatingWindow() {
        _isFloatingWindowActive.value = false
    }

    fun toggleFloatingWindow() {
        _isFloatingWindowActive.value = !_isFloatingWindowActive.value
    }

    /**
     * Like selectTimeSource, this applies the interval in milliseconds at once and persists it
     * afterwards.
     */
    fun setSyncInterval(intervalMs: Long) {
        timeRepository.setSyncInterval(intervalMs)
        viewModelScope.launch {
            settingsRepository.update { copy(syncIntervalMs = intervalMs) }
        }
    }
}
