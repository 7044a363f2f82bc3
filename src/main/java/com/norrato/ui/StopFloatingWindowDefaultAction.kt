/*
 * MainScreen's default onStopFloatingWindow: it takes no argument and does nothing.
 */
package com.norrato.ui

internal object StopFloatingWindowDefaultAction : () -> Unit {
    override fun invoke() {}
}
