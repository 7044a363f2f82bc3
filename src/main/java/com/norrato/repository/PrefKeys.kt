/*
 * Declares the typed DataStore Preferences keys under which the sync settings are stored. The
 * object is internal, so SettingsRepository reads and writes through these keys.
 */
package com.norrato.repository

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

internal object PrefKeys {
    /**
     * These two keys carry no source prefix, unlike the per-source server and port keys below.
     */
    val NTP_SERVER = stringPreferencesKey("ntp_server")
    val NTP_PORT = intPreferencesKey("ntp_port")
    val BEIJING_MODE = stringPreferencesKey("beijing_mode")
    val BEIJING_NTP_SERVER = stringPreferencesKey("beijing_ntp_server")
    val BEIJING_NTP_PORT = intPreferencesKey("beijing_ntp_port")
    val BEIJING_API_URL = stringPreferencesKey("beijing_api_url")
    val JD_MODE = stringPreferencesKey("jd_mode")
    val JD_NTP_SERVER = stringPreferencesKey("jd_ntp_server")
    val JD_NTP_PORT = intPreferencesKey("jd_ntp_port")
    val JD_API_URL = stringPreferencesKey("jd_api_url")
    val TAOBAO_MODE = stringPreferencesKey("taobao_mode")
    val TAOBAO_NTP_SERVER = stringPreferencesKey("taobao_ntp_server")
    val TAOBAO_NTP_PORT = intPreferencesKey("taobao_ntp_port")
    val TAOBAO_API_URL = stringPreferencesKey("taobao_api_url")
    /**
     * The value is in milliseconds, which matches ServerSettings.syncIntervalMs.
     */
    val SYNC_INTERVAL = longPreferencesKey("sync_interval_ms")
    /**
     * This is a string key, so a TimeSourceType has to be converted to and from a string when it
     * is stored and read.
     */
    val SELECTED_SOURCE = stringPreferencesKey("selected_source")
}
