/*
 * Builds the screen for editing the Beijing, JD and Taobao time sources and the sync interval,
 * backed by SettingsViewModel. The stored settings are collected from the view model and copied
 * into local text state, which the user edits through SourceConfigSection and SettingTextField. On
 * every recomposition the local text is checked (ports, HTTP URLs, interval), and the save button
 * is enabled only while the check passes. Saving writes a copy of the stored settings with the
 * edited values back through the view model. Resetting asks the view model for defaults, and the
 * new values flow back into the fields.
 */
package com.norrato.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrato.repository.DEFAULT_NTP_PORT
import com.norrato.repository.SyncMode
import com.norrato.viewmodel.SettingsViewModel

/**
 * Stateless about persistence: the view model owns the stored settings, and this composable owns
 * only the unsaved edit buffers and the saved-message flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the fields refresh only while the
    // screen is visible.
    val settings by viewModel.settings.collectAsStateWithLifecycle()

    // remember captures the value from the first composition only, so later changes to settings
    // would not reach these fields without the LaunchedEffect below.
    var beijingMode by remember { mutableStateOf(settings.beijingMode) }
    var beijingNtpServerText by remember { mutableStateOf(settings.beijingNtpServer) }
    // Ports and the interval are edited as strings so the user can clear or half-type a number;
    // they are parsed back only for validation and saving.
    var beijingNtpPortText by remember { mutableStateOf(settings.beijingNtpPort.toString()) }
    var beijingApiUrlText by remember { mutableStateOf(settings.beijingApiUrl) }

    var jdMode by remember { mutableStateOf(settings.jdMode) }
    var jdNtpServerText by remember { mutableStateOf(settings.jdNtpServer) }
    var jdNtpPortText by remember { mutableStateOf(settings.jdNtpPort.toString()) }
    var jdApiUrlText by remember { mutableStateOf(settings.jdApiUrl) }

    var taobaoMode by remember { mutableStateOf(settings.taobaoMode) }
    var taobaoNtpServerText by remember { mutableStateOf(settings.taobaoNtpServer) }
    var taobaoNtpPortText by remember { mutableStateOf(settings.taobaoNtpPort.toString()) }
    var taobaoApiUrlText by remember { mutableStateOf(settings.taobaoApiUrl) }

    // Stored in milliseconds but shown in whole seconds; integer division drops the remainder, so
    // 30500 ms is shown as "30" and would be saved back as 30000.
    var intervalSecondsText by remember { mutableStateOf((settings.syncIntervalMs / 1000).toString()) }
    // Set only by a successful save click and cleared by reset, so the confirmation text stays
    // visible until one of those happens or the composition is discarded.
    var saved by remember { mutableStateOf(false) }

    // Reload the editable fields whenever the stored settings change
    LaunchedEffect(settings) {
        // The effect restarts whenever a settings value unequal to the previous one arrives, and
        // it overwrites every field, including any unsaved edits.
        beijingMode = settings.beijingMode
        beijingNtpServerText = settings.beijingNtpServer
        beijingNtpPortText = settings.beijingNtpPort.toString()
        beijingApiUrlText = settings.beijingApiUrl

        jdMode = settings.jdMode
        jdNtpServerText = settings.jdNtpServer
        jdNtpPortText = settings.jdNtpPort.toString()
        jdApiUrlText = settings.jdApiUrl

        taobaoMode = settings.taobaoMode
        taobaoNtpServerText = settings.taobaoNtpServer
        taobaoNtpPortText = settings.taobaoNtpPort.toString()
        taobaoApiUrlText = settings.taobaoApiUrl

        intervalSecondsText = (settings.syncIntervalMs / 1000).toString()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("时间源设置") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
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
            // The column's spacedBy(16.dp) adds its own gap after this spacer, so the top margin
            // is larger than 8dp.
            Spacer(Modifier.height(8.dp))

            Text(
                text = "三个时间源均可选择 NTP 或 HTTP API 模式",
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = "NTP 支持域名或 IP；HTTP 接口需返回包含时间戳的 JSON。",
                style = MaterialTheme.typography.bodySmall,
            )

            // Each section writes only its own three text fields and mode; the sections share no
            // state with one another.
            SourceConfigSection(
                title = "北京时间",
                mode = beijingMode,
                ntpServer = beijingNtpServerText,
                ntpPort = beijingNtpPortText,
                httpUrl = beijingApiUrlText,
                onModeChange = { beijingMode = it },
                onNtpServerChange = { beijingNtpServerText = it },
                onNtpPortChange = { beijingNtpPortText = it },
                onHttpUrlChange = { beijingApiUrlText = it },
            )

            SourceConfigSection(
                title = "京东时间",
                mode = jdMode,
                ntpServer = jdNtpServerText,
                ntpPort = jdNtpPortText,
                httpUrl = jdApiUrlText,
                onModeChange = { jdMode = it },
                onNtpServerChange = { jdNtpServerText = it },
                onNtpPortChange = { jdNtpPortText = it },
                onHttpUrlChange = { jdApiUrlText = it },
            )

            SourceConfigSection(
                title = "淘宝时间",
                mode = taobaoMode,
                ntpServer = taobaoNtpServerText,
                ntpPort = taobaoNtpPortText,
                httpUrl = taobaoApiUrlText,
                onModeChange = { taobaoMode = it },
                onNtpServerChange = { taobaoNtpServerText = it },
                onNtpPortChange = { taobaoNtpPortText = it },
                onHttpUrlChange = { taobaoApiUrlText = it },
            )

            // The number keyboard is only an input hint; any text can still arrive here, and the
            // toIntOrNull/toLongOrNull checks below are what reject it.
            SettingTextField(
                label = "同步间隔（秒）",
                value = intervalSecondsText,
                onValueChange = { intervalSecondsText = it },
                keyboardType = KeyboardType.Number,
            )

            // Parsed on every recomposition from the current text; null means the field is empty
            // or not a whole number.
            val beijingPort = beijingNtpPortText.toIntOrNull()
            val jdPort = jdNtpPortText.toIntOrNull()
            val taobaoPort = taobaoNtpPortText.toIntOrNull()
            // Every port must parse and lie in 1..65535, even for a source in HTTP mode where its
            // NTP port is not in use; for example, "0", "70000" or "" disables saving.
            val portsValid = listOf(
                beijingPort,
                jdPort,
                taobaoPort,
            ).all { port -> port != null && port in 1..65535 }
            // A blank URL is rejected only for sources in HTTP mode. NTP server names are never
            // checked, so a blank NTP server still passes.
            val httpApiValid = !(
                    (beijingMode == SyncMode.HTTP && beijingApiUrlText.isBlank()) ||
                            (jdMode == SyncMode.HTTP && jdApiUrlText.isBlank()) ||
                            (taobaoMode == SyncMode.HTTP && taobaoApiUrlText.isBlank())
                    )
            val intervalValue = intervalSecondsText.toLongOrNull()
            // The interval must parse as a Long of at least 5 seconds; "4" or "abc" keeps the save
            // button disabled.
            val isValid = portsValid && httpApiValid && intervalValue != null && intervalValue >= 5

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // copy keeps every settings field not edited on this screen unchanged. The
                // interval is converted back to milliseconds, so "45" is saved as 45000.
                Button(
                    onClick = {
                        viewModel.saveSettings(
                            settings.copy(
                                beijingNtpServer = beijingNtpServerText,
                                beijingNtpPort = beijingPort ?: DEFAULT_NTP_PORT,
                                beijingApiUrl = beijingApiUrlText,
                                beijingMode = beijingMode,
                                jdNtpServer = jdNtpServerText,
                                jdNtpPort = jdPort ?: DEFAULT_NTP_PORT,
                                jdApiUrl = jdApiUrlText,
                                jdMode = jdMode,
                                taobaoNtpServer = taobaoNtpServerText,
                                taobaoNtpPort = taobaoPort ?: 443,
                                taobaoApiUrl = taobaoApiUrlText,
                                taobaoMode = taobaoMode,
                                syncIntervalMs = (intervalValue ?: 30) * 1000,
                            )
                        )
                        saved = true
                    },
                    modifier = Modifier.weight(1f),
                    enabled = isValid,
                ) {
                    Text("保存")
                }
                // Does not touch the local fields directly. They update when the view model emits
                // the default settings and the LaunchedEffect above runs.
                OutlinedButton(
                    onClick = {
                        viewModel.resetDefaults()
                        saved = false
                    },
                    modifier = Modifier.weight(1f),
                ) {
                    Text("恢复默认")
                }
            }

            // Shown after the first successful save. Later edits do not hide it.
            if (saved) {
                Text(
                    "设置已保存，已使用新的配置重新同步。",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Emits its title, chips and fields straight into the caller's Column without its own container,
 * so the parent's 16dp spacing applies between each of them. All three fields are always shown,
 * whichever mode is selected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SourceConfigSection(
    title: String,
    mode: SyncMode,
    ntpServer: String,
    ntpPort: String,
    httpUrl: String,
    onModeChange: (SyncMode) -> Unit,
    onNtpServerChange: (String) -> Unit,
    onNtpPortChange: (String) -> Unit,
    onHttpUrlChange: (String) -> Unit,
) {
    Text(title, style = MaterialTheme.typography.titleMedium)

    // The two chips act as a single choice driven by mode. Clicking the already selected chip
    // sends the same mode again.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(
            selected = mode == SyncMode.NTP,
            onClick = { onModeChange(SyncMode.NTP) },
            label = { Text("NTP") },
        )
        FilterChip(
            selected = mode == SyncMode.HTTP,
            onClick = { onModeChange(SyncMode.HTTP) },
            label = { Text("HTTP") },
        )
    }

    // The section holds no state; every edit is passed up through the callbacks, and the caller's
    // state supplies the next value.
    SettingTextField(
        label = "NTP 服务器地址",
        value = ntpServer,
        onValueChange = onNtpServerChange,
    )
    SettingTextField(
        label = "NTP 端口",
        value = ntpPort,
        onValueChange = onNtpPortChange,
        keyboardType = KeyboardType.Number,
    )
    SettingTextField(
        label = "HTTP API 地址",
        value = httpUrl,
        onValueChange = onHttpUrlChange,
    )
}

/**
 * keyboardType has a default and sits before onValueChange, so callers pass arguments by name.
 */
@Composable
private fun SettingTextField(
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    // Each field is single-line and fills the available width. It shows whatever value it is
    // given, so it stays in sync only if onValueChange writes back to the caller's state.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}
