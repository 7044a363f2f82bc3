/*
 * Binds the shared fetch logic to the TimeSourceType.TAOBAO source by reading the taobao mode, API
 * URL, NTP server and port from the settings on each fetch.
 */
package com.norrato.datasource

import com.norrato.model.TimeSourceType
import com.norrato.repository.ServerSettings
import com.norrato.repository.SettingsRepository

class TaobaoTimeSource(settingsRepository: SettingsRepository) :
    ConfigurableTimeSource(settingsRepository, TimeSourceType.TAOBAO) {

    override fun modeOf(settings: ServerSettings) = settings.taobaoMode
    override fun urlOf(settings: ServerSettings) = settings.taobaoApiUrl
    override fun ntpServerOf(settings: ServerSettings) = settings.taobaoNtpServer
    override fun ntpPortOf(settings: ServerSettings) = settings.taobaoNtpPort
}
