/*
 * Adapts a time-source callback so that each chosen TimeSourceType is passed to the view model's
 * selectTimeSource.
 */
package com.norrato.ui

import com.norrato.model.TimeSourceType
import com.norrato.viewmodel.TimeViewModel

internal class SelectTimeSourceAction(
    private val viewModel: TimeViewModel
) : (TimeSourceType) -> Unit {
    override fun invoke(sourceType: TimeSourceType) {
        viewModel.selectTimeSource(sourceType)
    }
}
