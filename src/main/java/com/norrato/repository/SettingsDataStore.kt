/*
 * Declares the single preferences DataStore that holds the settings, together with the defaults
 * used when a key is missing or blank.
 */
package com.norrato.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate ties one DataStore to this file name. SettingsRepository reaches it through the
 * application context.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "norrato_settings")

internal const val DEFAULT_NTP_SERVER = "ntp.aliyun.com"

internal const val DEFAULT_NTP_PORT = 123

/**
 * One minute, in milliseconds.
 */
internal const val DEFAULT_SYNC_INTERVAL_MS = 60_000L

internal const val DEFAULT_JD_API_URL = "https://a.jd.com//ajax/queryServerData.html"

internal const val DEFAULT_TAOBAO_API_URL = "https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp"

internal const val DEFAULT_JD_NTP_SERVER = "ntp1.aliyun.com"

internal const val DEFAULT_TAOBAO_NTP_SERVER = "ntp2.aliyun.com"
