/*
 * MainScreen's default onRequestOverlayPermission: it takes no argument and does nothing.
 */
package com.norrato.ui

internal object RequestOverlayPermissionDefaultAction : () -> Unit {
    override fun invoke() {}
}
