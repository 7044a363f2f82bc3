/*
 * Adapts a time-source callback so that each TimeSourceType given is passed to the view model's
 * syncSource.
 */
package com.norrato.ui

import com.norrato.model.TimeSourceType
import com.norrato.viewmodel.TimeViewModel

internal class SyncSourceAction(
    private val viewModel: TimeViewModel
) : (TimeSourceType) -> Unit {
    override fun invoke(sourceType: TimeSourceType) {
        viewModel.syncSource(sourceType)
    }
}
