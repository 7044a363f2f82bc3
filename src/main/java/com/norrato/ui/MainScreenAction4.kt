/*
 * An action object that takes no argument and does nothing.
 */
package com.norrato.ui

private object MainScreenAction4 : () -> Unit {
    override fun invoke() {}
}
