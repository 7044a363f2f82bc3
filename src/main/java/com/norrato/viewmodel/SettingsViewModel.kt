/*
 * Exposes stored server settings as a StateFlow. On save or reset, it persists the change, pushes
 * the source and interval to TimeRepository, then resyncs all sources. Each action runs in one
 * coroutine on viewModelScope, so these steps stay in order.
 */
package com.norrato.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository
import com.norrato.repository.TimeRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val timeRepository: TimeRepository
) : ViewModel() {

    /**
     * Holds default ServerSettings() until the repository emits. It keeps collecting for 5 seconds
     * after the last subscriber leaves.
     */
    val settings: StateFlow<ServerSettings> = settingsRepository.settingsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ServerSettings())

    fun saveSettings(settings: ServerSettings) {
        viewModelScope.launch {
            settingsRepository.save(settings)
            // 保存后把新配置应用到 TimeRepository，并立即触发一次同步
            timeRepository.setSelectedSource(settings.selectedSource)
            timeRepository.setSyncInterval(settings.syncIntervalMs)
            timeRepository.syncAllSources()
        }
    }

    fun resetDefaults() {
        viewModelScope.launch {
            settingsRepository.reset()
            // 恢复默认值时，重新按默认配置触发一次同步
            val defaultSettings = ServerSettings()
            timeRepository.setSelectedSource(defaultSettings.selectedSource)
            timeRepository.setSyncInterval(defaultSettings.syncIntervalMs)
            timeRepository.syncAllSources()
        }
    }
}
