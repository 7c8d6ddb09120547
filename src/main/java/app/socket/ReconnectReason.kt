/*
 * Lists the reasons a socket reconnect can carry, including NONE.
 */
package app.socket

enum class ReconnectReason{
    INTERNET_DISAPPEARED,
    APP_TO_BACKGROUND,
    DEINIT,
    RECONNECT,
    NONE
}
