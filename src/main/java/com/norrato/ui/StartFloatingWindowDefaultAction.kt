/*
 * MainScreen's default onStartFloatingWindow: it takes no argument and does nothing.
 */
package com.norrato.ui

internal object StartFloatingWindowDefaultAction : () -> Unit {
    override fun invoke() {}
}
