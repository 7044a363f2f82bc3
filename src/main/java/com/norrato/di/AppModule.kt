/*
 * Builds, once per singleton component, the map from each TimeSourceType to its TimeSource
 * implementation. All three sources are handed the same SettingsRepository, so they read their
 * settings from one shared place.
 */
package com.norrato.di

import com.norrato.datasource.BeijingTimeSource
import com.norrato.datasource.JdTimeSource
import com.norrato.datasource.TaobaoTimeSource
import com.norrato.datasource.TimeSource
import com.norrato.model.TimeSourceType
import com.norrato.repository.SettingsRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AppModule {

    @Provides
    @Singleton
    fun provideTimeSources(
        settingsRepository: SettingsRepository
    ): Map<TimeSourceType, TimeSource> {
        // Every TimeSourceType constant has an entry here, so a lookup by type always finds a
        // source; a new constant needs a line added here too.
        return mapOf(
            TimeSourceType.BEIJING to BeijingTimeSource(settingsRepository),
            TimeSourceType.JD to JdTimeSource(settingsRepository),
            TimeSourceType.TAOBAO to TaobaoTimeSource(settingsRepository)
        )
    }
}
