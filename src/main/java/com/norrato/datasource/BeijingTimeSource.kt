/*
 * Binds the shared fetch logic to the TimeSourceType.BEIJING source by reading the beijing mode,
 * API URL, NTP server and port from the settings, so every fetch follows the current
 * configuration.
 */
package com.norrato.datasource

import com.norrato.model.TimeSourceType
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository

class BeijingTimeSource(settingsRepository: SettingsRepository) :
    ConfigurableTimeSource(settingsRepository, TimeSourceType.BEIJING) {

    override fun modeOf(settings: ServerSettings) = settings.beijingMode
    override fun urlOf(settings: ServerSettings) = settings.beijingApiUrl
    override fun ntpServerOf(settings: ServerSettings) = settings.beijingNtpServer
    override fun ntpPortOf(settings: ServerSettings) = settings.beijingNtpPort
}
