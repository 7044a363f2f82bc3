/*
 * The launcher activity. It is injected from ActivityC as Hilt_ activities are, and hands out
 * Hilt's view-model factory, so hiltViewModel() finds TimeViewModel and SettingsViewModel. It
 * holds the main screen and the settings screen, starts and stops the floating window, asks for
 * the overlay and notification permissions, and starts the background sync service.
 */
package com.norrato

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import com.norrato.service.FloatingWindowService
import com.norrato.service.TimeSyncService
import com.norrato.ui.MainScreen
import com.norrato.ui.SettingsScreen
import com.norrato.ui.theme.NorraToTheme
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Hilt injection is done by hand here: the activity keeps its own ActivityComponentManager and
 * supplies Hilt's activity view-model factory. hiltViewModel() in MainScreen and SettingsScreen
 * depends on that factory.
 */
class MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {

    /**
     * Lazy, so the manager is built on first use in onCreate, by which time the activity is
     * attached to its application.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }
    /**
     * Kept so that onDestroy can clear it. It stays null until onCreate reaches the step that sets
     * it.
     */
    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. The callback ignores the result, so the sync service starts whether or
     * not notifications are allowed.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { startSyncService() }

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps super's factory. View models that Hilt injects are created from this activity's
     * component, and all others fall back to the default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Injection runs before super.onCreate, so the component exists when the saved-state holder is
     * read below and when content asks for view models.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
        super.onCreate(savedInstanceState)
        // The holder receives the activity's default creation extras only while it is invalid. The
        // SavedStateHandle of Hilt view models is built from these extras.
        savedStateHandleHolder = componentManager.savedStateHandleHolder.also {
            if (it.isInvalid) it.setExtras(defaultViewModelCreationExtras)
        }
        // Below Android 13 (TIRAMISU) the flag is false and the service starts at once. Otherwise
        // the start waits for the dialog below and the permission request's callback.
        val needsNotificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        if (!needsNotificationPermission) startSyncService()
        // One intent serves both start and stop, since stopService matches the service by its
        // component.
        val floatingWindow = Intent(this, FloatingWindowService::class.java)

        setContent {
            NorraToTheme {
                // rememberSaveable keeps the open screen and the pending dialog across
                // configuration changes.
                var showSettings by rememberSaveable { mutableStateOf(false) }
                var askNotificationPermission by rememberSaveable { mutableStateOf(needsNotificationPermission) }
                if (showSettings) {
                    BackHandler { showSettings = false }
                    // The main screen is left out of composition while settings is open.
                    SettingsScreen(onBack = { showSettings = false })
                } else {
                    MainScreen(
                        onOpenSettings = { showSettings = true },
                        onStartFloatingWindow = { startService(floatingWindow) },
                        onStopFloatingWindow = { stopService(floatingWindow) },
                        onRequestOverlayPermission = {
                            startActivity(
                                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                            )
                        },
                    )
                }
                // onDismissRequest does nothing, so the dialog stays until its only button is
                // pressed. That press is also what leads to startSyncService when the permission
                // was missing.
                if (askNotificationPermission) {
                    AlertDialog(
                        onDismissRequest = {},
                        title = { Text(stringResource(R.string.permission_notification_title)) },
                        text = { Text(stringResource(R.string.permission_notification_message)) },
                        confirmButton = {
                            TextButton(onClick = {
                                askNotificationPermission = false
                                notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }) { Text("允许") }
                        },
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only after super.onDestroy; the safe call covers a holder that was never set.
        savedStateHandleHolder?.clear()
    }

    /**
     * startForegroundService obliges TimeSyncService to call startForeground shortly afterwards,
     * which its onCreate does.
     */
    private fun startSyncService() {
        startForegroundService(Intent(this, TimeSyncService::class.java))
    }
}
