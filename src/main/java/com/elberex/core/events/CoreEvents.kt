package com.elberex.core.events

/**
 * The app-wide events of core.
 */
object CoreEvents {

    /**
     * The session ends; [isUserAction] tells a logout the user asked for, and [deeplink] a link
     * to open after logging in again.
     */
    class Logout(val isUserAction: Boolean = false, val deeplink: String? = null) : AppEvent {
        constructor(deeplink: String?) : this(false, deeplink)
    }

    class Login : AppEvent

    /** Local data is to be dropped (another user logged in). */
    class DataDrop : AppEvent

    class LocaleChanged : AppEvent

    class ProfileChanged : AppEvent

    class SyncSuccess : AppEvent

    class SyncError : AppEvent

    class ApplicationOpened : AppEvent

    class ApplicationClosed : AppEvent

    /** The server requires an app update. */
    class NeedUpdateApplication : AppEvent

    /** The server asks for an access code; [errorLog] is the error's log (attempts, expires_in). */
    class AccessCodeNeeded(val errorLog: Any?) : AppEvent

    class AccessCodeEntered : AppEvent

    class AccessCodeSkip : AppEvent

    class AccessCodeScreenExit : AppEvent

    class IsRemoveOrder : AppEvent

    class ManagerDoesNotHaveInferior : AppEvent

    class UserIsNotManager : AppEvent

    class MyTeamSelectGroupEvent : AppEvent
}
