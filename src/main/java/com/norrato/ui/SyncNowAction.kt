/*
 * Wraps the view model's syncNow call as a no-argument callback.
 */
package com.norrato.ui

import com.norrato.viewmodel.TimeViewModel

internal class SyncNowAction(
    private val viewModel: TimeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.syncNow()
    }
}
