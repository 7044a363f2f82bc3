/*
 * MainScreen's default onOpenSettings: it takes no argument and does nothing.
 */
package com.norrato.ui

internal object OpenSettingsDefaultAction : () -> Unit {
    override fun invoke() {}
}
