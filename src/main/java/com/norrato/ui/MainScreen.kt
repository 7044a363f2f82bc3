/*
 * The main screen: the ticking clock of the selected source, the sync status, a sync-now button,
 * the floating-window toggle and a card per source with its last result. Every action goes through
 * the callback classes beside this file; the overlay permission is checked again whenever the
 * screen resumes, and asked for before a floating window is opened without it.
 */
package com.norrato.ui

import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrato.R
import com.norrato.model.SyncStatus
import com.norrato.model.TimeInfo
import com.norrato.model.TimeSourceType
import com.norrato.util.TimeFormatter
import com.norrato.viewmodel.TimeViewModel

/**
 * The status_* string that names a sync status; IDLE, before any sync, is shown as offline.
 */
internal val SyncStatus.label: Int
    get() = when (this) {
        SyncStatus.SYNCING -> R.string.status_syncing
        SyncStatus.SYNCED -> R.string.status_synced
        SyncStatus.FAILED -> R.string.status_failed
        SyncStatus.IDLE, SyncStatus.OFFLINE -> R.string.status_offline
    }

/**
 * The opt-in covers the experimental TopAppBar and clickable Card. State comes from TimeViewModel.
 * The four callbacks default to no-op objects, and MainActivity passes the real ones.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    viewModel: TimeViewModel = hiltViewModel(),
    onOpenSettings: () -> Unit = OpenSettingsDefaultAction,
    onStartFloatingWindow: () -> Unit = StartFloatingWindowDefaultAction,
    onStopFloatingWindow: () -> Unit = StopFloatingWindowDefaultAction,
    onRequestOverlayPermission: () -> Unit = RequestOverlayPermissionDefaultAction,
) {
    // Collection pauses while the lifecycle is below STARTED. The State object is kept as well as
    // its value, so FloatingWindowToggleAction can read the flags current at click time.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so the observer is re-added if the owner changes.
    // MainScreenObserverDisposable is returned as the effect's disposal.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Re-reading on every resume picks up a grant made in the system settings page
                // that onRequestOverlayPermission opens.
                viewModel.setHasOverlayPermission(Settings.canDrawOverlays(context))
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        MainScreenObserverDisposable(lifecycleOwner, observer)
    }
    // Keyed on viewModel, so these action objects outlive recomposition and are rebuilt only for a
    // new view model.
    val syncNow = remember(viewModel) { SyncNowAction(viewModel) }
    val syncSource = remember(viewModel) { SyncSourceAction(viewModel) }
    val selectTimeSource = remember(viewModel) { SelectTimeSourceAction(viewModel) }
    // The callbacks captured here are the ones passed when this value is first remembered for this
    // viewModel.
    val toggleFloatingWindow = remember(viewModel) {
        FloatingWindowToggleAction(viewModel, onStopFloatingWindow, onStartFloatingWindow, uiState)
    }
    // Plain remember, so a pending overlay dialog is not restored after a configuration change.
    var askOverlayPermission by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.action_settings))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The test tags are what the tests read through textOf.
            Text(
                state.selectedSource.displayName,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.testTag("selected_source"),
            )
            Text(
                state.currentTime,
                style = MaterialTheme.typography.displayMedium,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.testTag("clock"),
            )
            Text(
                stringResource(state.syncStatus.label),
                color = MaterialTheme.colorScheme.secondary,
                modifier = Modifier.testTag("sync_status"),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // No sync-now click can be made while isSyncing is true.
                Button(onClick = syncNow, enabled = !state.isSyncing, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.action_sync_now))
                }
                OutlinedButton(
                    onClick = {
                        if (state.isFloatingWindowActive || state.hasOverlayPermission) {
                            toggleFloatingWindow()
                        } else {
                            askOverlayPermission = true
                        }
                    },
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        stringResource(
                            if (state.isFloatingWindowActive) R.string.action_close_floating_window
                            else R.string.action_open_floating_window
                        )
                    )
                }
            }
            // The cards come in a fixed order: BEIJING, JD, TAOBAO. The card whose type equals
            // selectedSource shows a checked radio button.
            listOf(
                TimeSourceType.BEIJING to state.beijingTime,
                TimeSourceType.JD to state.jdTime,
                TimeSourceType.TAOBAO to state.taobaoTime,
            ).forEach { (sourceType, timeInfo) ->
                SourceCard(sourceType, timeInfo, sourceType == state.selectedSource, selectTimeSource, syncSource)
            }
        }
    }

    // Composed outside the Scaffold, as a dialog over it. Every path clears the flag, and only
    // confirm goes on to call onRequestOverlayPermission.
    if (askOverlayPermission) {
        AlertDialog(
            onDismissRequest = { askOverlayPermission = false },
            title = { Text(stringResource(R.string.permission_floating_window_title)) },
            text = { Text(stringResource(R.string.permission_floating_window_message)) },
            confirmButton = {
                TextButton(onClick = {
                    askOverlayPermission = false
                    onRequestOverlayPermission()
                }) { Text("去设置") }
            },
            dismissButton = {
                TextButton(onClick = { askOverlayPermission = false }) { Text("取消") }
            },
        )
    }
}

/**
 * One source: choosing it, syncing it alone, and its last result (time and latency, or the
 * error), or nothing yet when it never ran.
 */
@Composable
private fun SourceCard(
    sourceType: TimeSourceType,
    timeInfo: TimeInfo?,
    selected: Boolean,
    onSelect: (TimeSourceType) -> Unit,
    onSync: (TimeSourceType) -> Unit,
) {
    // Tapping the card or its radio button both select the source; the refresh button syncs only
    // this source.
    Card(onClick = { onSelect(sourceType) }, modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(8.dp)) {
            RadioButton(selected = selected, onClick = { onSelect(sourceType) })
            Column(Modifier.weight(1f)) {
                Text(sourceType.displayName, style = MaterialTheme.typography.titleMedium)
                // Checked in order: null means this source never ran, then success, and otherwise
                // the error, which falls back to the status_failed string when errorMessage is
                // null.
                when {
                    timeInfo == null -> Text("尚未同步", style = MaterialTheme.typography.bodySmall)
                    timeInfo.isSuccess -> Text(
                        "${TimeFormatter.formatPreciseTime(timeInfo.timestamp)}  延迟 " +
                            TimeFormatter.formatLatency(timeInfo.latencyMs),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    else -> Text(
                        timeInfo.errorMessage ?: stringResource(R.string.status_failed),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            IconButton(onClick = { onSync(sourceType) }) {
                // The description joins a prefix with the display name; tests find each card's
                // button by it.
                Icon(Icons.Default.Refresh, contentDescription = "同步${sourceType.displayName}")
            }
        }
    }
}
