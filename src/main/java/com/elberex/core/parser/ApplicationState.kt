package com.elberex.core.parser

/**
 * How the app was when a link came in: not running, running in the background, or on screen.
 */
enum class ApplicationState {
    KILLED_APP,
    MINIMIZED_APP,
    OPENED_APP
}
