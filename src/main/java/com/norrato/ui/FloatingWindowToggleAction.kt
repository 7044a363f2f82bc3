/*
 * Toggles the floating window. Each call reads the current UI state and then either stops or
 * starts the window, telling the view model first and then the caller's matching callback.
 */
package com.norrato.ui

import androidx.compose.runtime.State
import com.norrato.viewmodel.TimeUiState
import com.norrato.viewmodel.TimeViewModel

internal class FloatingWindowToggleAction(
    private val viewModel: TimeViewModel,
    private val onStopFloatingWindow: () -> Unit,
    private val onStartFloatingWindow: () -> Unit,
    private val uiState: State<TimeUiState>
) : () -> Unit {
    override fun invoke() {
        // The state is read when the action is invoked, so the branch follows the latest value and
        // not the one present at construction.
        if (uiState.value.isFloatingWindowActive) {
            viewModel.stopFloatingWindow()
            onStopFloatingWindow()
        } else {
            viewModel.startFloatingWindow()
            onStartFloatingWindow()
        }
    }
}
