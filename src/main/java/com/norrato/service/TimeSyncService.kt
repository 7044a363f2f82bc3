/*
 * The background sync: a foreground service whose notification shows the selected source, its
 * time and the sync status. It syncs every source when it starts and then once every sync
 * interval of TimeRepository; a new interval restarts the wait at once.
 */
package com.norrato.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.norrato.R
import com.norrato.repository.TimeRepository
import com.norrato.ui.label
import dagger.hilt.android.internal.managers.ServiceComponentManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Foreground sync service started by MainActivity through startForegroundService.
 */
class TimeSyncService : Service() {

    @Inject
    lateinit var timeRepository: TimeRepository

    /**
     * The Default dispatcher suffices because the loop only waits and calls the repository's
     * suspend sync.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        (ServiceComponentManager(this).generatedComponent() as TimeSyncService_GeneratedInjector)
            .injectTimeSyncService(this)
        super.onCreate()
        // The channel must exist before startForeground, since every notification here is built
        // for CHANNEL_ID. IMPORTANCE_LOW keeps the ongoing notification silent.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
        // Called in onCreate to meet startForegroundService's deadline. This first notification
        // shows the state as it stands before any sync.
        startForeground(NOTIFICATION_ID, notification())
        scope.launch {
            syncAndNotify()
            // collectLatest cancels the running loop whenever syncIntervalMs emits, so the wait
            // restarts with the new value. For example, a wait on a long interval gives way at
            // once, and the next sync follows 300 ms after a new value of 300.
            timeRepository.syncIntervalMs.collectLatest { intervalMs ->
                while (true) {
                    delay(intervalMs)
                    syncAndNotify()
                }
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Runs a full sync first and then rebuilds the notification, so that the notification shows
     * the status and time that result in.
     */
    private suspend fun syncAndNotify() {
        timeRepository.syncAllSources()
        getSystemService(NotificationManager::class.java)!!.notify(NOTIFICATION_ID, notification())
    }

    /**
     * Reads the repository's values at build time only; between syncs the notification stays as it
     * was built. The title's status text comes from SyncStatus.label in MainScreen.kt.
     */
    private fun notification(): Notification =
        Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(
                "${timeRepository.selectedSource.value.displayName} · " +
                    getString(timeRepository.syncStatus.value.label)
            )
            .setContentText(timeRepository.getCurrentDisplayTime())
            .setOngoing(true)
            .build()

    private companion object {
        const val CHANNEL_ID = "time_sync"
        const val NOTIFICATION_ID = 1
    }
}
