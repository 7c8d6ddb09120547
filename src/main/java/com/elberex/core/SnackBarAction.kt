package com.elberex.core

/**
 * The button of a snackbar: its [name] and what it runs. [executed] is set once the button has
 * been tapped, so that the action runs at most once and the close callback can tell whether it
 * ran.
 */
class SnackBarAction(
    title: String,
    function: () -> Unit
) {
    val name: String = title
    val action: () -> Unit = function
    var executed: Boolean = false
}
