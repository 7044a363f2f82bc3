/*
 * Exposes the stored time-sync settings as a stream of ServerSettings read from a preferences
 * DataStore, and writes them back. Reads fill every missing or unparseable key with a default, so
 * each emitted value is complete. save normalises each value before writing. update reads one
 * snapshot through current, applies the transform and saves the result, so it is a read followed
 * by a separate write rather than a single edit.
 */
package com.norrato.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.norrato.model.TimeSourceType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Emits again whenever the stored preferences change, and each emission is rebuilt from that
     * snapshot.
     */
    val settingsFlow: Flow<ServerSettings> = context.settingsDataStore.data.map { prefs ->
        fun modeOrDefault(key: Preferences.Key<String>, default: SyncMode): SyncMode {
            // A stored name that matches no SyncMode constant makes valueOf throw. runCatching
            // turns that into null, so the default is used and the flow does not fail.
            return prefs[key]?.let { runCatching { SyncMode.valueOf(it) }.getOrNull() } ?: default
        }

        ServerSettings(
            beijingMode = modeOrDefault(PrefKeys.BEIJING_MODE, SyncMode.NTP),
            beijingNtpServer = prefs[PrefKeys.BEIJING_NTP_SERVER]
                ?: prefs[PrefKeys.NTP_SERVER]
                ?: DEFAULT_NTP_SERVER,
            beijingNtpPort = prefs[PrefKeys.BEIJING_NTP_PORT]
                ?: prefs[PrefKeys.NTP_PORT]
                ?: DEFAULT_NTP_PORT,
            beijingApiUrl = prefs[PrefKeys.BEIJING_API_URL] ?: "",
            jdMode = modeOrDefault(PrefKeys.JD_MODE, SyncMode.HTTP),
            jdNtpServer = prefs[PrefKeys.JD_NTP_SERVER] ?: DEFAULT_JD_NTP_SERVER,
            jdNtpPort = prefs[PrefKeys.JD_NTP_PORT] ?: DEFAULT_NTP_PORT,
            jdApiUrl = prefs[PrefKeys.JD_API_URL]?.takeIf { it.isNotBlank() } ?: DEFAULT_JD_API_URL,
            taobaoMode = modeOrDefault(PrefKeys.TAOBAO_MODE, SyncMode.HTTP),
            taobaoNtpServer = prefs[PrefKeys.TAOBAO_NTP_SERVER] ?: DEFAULT_TAOBAO_NTP_SERVER,
            taobaoNtpPort = prefs[PrefKeys.TAOBAO_NTP_PORT] ?: DEFAULT_NTP_PORT,
            taobaoApiUrl = prefs[PrefKeys.TAOBAO_API_URL]?.takeIf { it.isNotBlank() } ?: DEFAULT_TAOBAO_API_URL,
            syncIntervalMs = prefs[PrefKeys.SYNC_INTERVAL] ?: DEFAULT_SYNC_INTERVAL_MS,
            selectedSource = prefs[PrefKeys.SELECTED_SOURCE]
                ?.let { runCatching { TimeSourceType.valueOf(it) }.getOrNull() }
                ?: TimeSourceType.BEIJING
        )
    }

    /**
     * Suspends until the DataStore delivers its first snapshot, then stops collecting.
     */
    suspend fun current(): ServerSettings = settingsFlow.first()

    suspend fun save(settings: ServerSettings) {
        context.settingsDataStore.edit { prefs ->
            // 向后兼容：将北京 NTP 镜像到老字段
            prefs[PrefKeys.NTP_SERVER] = settings.beijingNtpServer
            prefs[PrefKeys.NTP_PORT] = settings.beijingNtpPort

            prefs[PrefKeys.BEIJING_MODE] = settings.beijingMode.name
            prefs[PrefKeys.BEIJING_NTP_SERVER] = settings.beijingNtpServer.trim().ifBlank { DEFAULT_NTP_SERVER }
            // Keeps the port in the valid range. For example, 0 is stored as 1 and 70000 as 65535.
            prefs[PrefKeys.BEIJING_NTP_PORT] = settings.beijingNtpPort.coerceIn(1, 65535)
            prefs[PrefKeys.BEIJING_API_URL] = settings.beijingApiUrl.trim()

            prefs[PrefKeys.JD_MODE] = settings.jdMode.name
            prefs[PrefKeys.JD_NTP_SERVER] = settings.jdNtpServer.trim().ifBlank { DEFAULT_JD_NTP_SERVER }
            prefs[PrefKeys.JD_NTP_PORT] = settings.jdNtpPort.coerceIn(1, 65535)
            prefs[PrefKeys.JD_API_URL] = settings.jdApiUrl.trim().ifBlank { DEFAULT_JD_API_URL }

            prefs[PrefKeys.TAOBAO_MODE] = settings.taobaoMode.name
            prefs[PrefKeys.TAOBAO_NTP_SERVER] = settings.taobaoNtpServer.trim().ifBlank { DEFAULT_TAOBAO_NTP_SERVER }
            prefs[PrefKeys.TAOBAO_NTP_PORT] = settings.taobaoNtpPort.coerceIn(1, 65535)
            prefs[PrefKeys.TAOBAO_API_URL] = settings.taobaoApiUrl.trim().ifBlank { DEFAULT_TAOBAO_API_URL }

            // Raises any interval below one second to 1000 ms, so a value of 200 is stored as
            // 1000.
            prefs[PrefKeys.SYNC_INTERVAL] = settings.syncIntervalMs.coerceAtLeast(1000L)
            prefs[PrefKeys.SELECTED_SOURCE] = settings.selectedSource.name
        }
    }

    suspend fun update(transform: ServerSettings.() -> ServerSettings) {
        // Runs the transform on the latest snapshot. Because the result goes through save, the
        // same trimming and clamping apply.
        save(transform(current()))
    }

    suspend fun reset() {
        // Removes every key, including the older NTP ones, so the next read returns only defaults.
        context.settingsDataStore.edit { prefs -> prefs.clear() }
    }
}
