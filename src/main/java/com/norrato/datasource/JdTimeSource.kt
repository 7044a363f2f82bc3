/*
 * Binds the shared fetch logic to the TimeSourceType.JD source by reading the jd mode, API URL,
 * NTP server and port from the settings on each fetch.
 */
package com.norrato.datasource

import com.norrato.model.TimeSourceType
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository

class JdTimeSource(settingsRepository: SettingsRepository) :
    ConfigurableTimeSource(settingsRepository, TimeSourceType.JD) {

    override fun modeOf(settings: ServerSettings) = settings.jdMode
    override fun urlOf(settings: ServerSettings) = settings.jdApiUrl
    override fun ntpServerOf(settings: ServerSettings) = settings.jdNtpServer
    override fun ntpPortOf(settings: ServerSettings) = settings.jdNtpPort
}
