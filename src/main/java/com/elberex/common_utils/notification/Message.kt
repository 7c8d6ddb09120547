package com.elberex.common_utils.notification

/**
 * A short message a screen shows (as a snackbar): a text or a string resource, with an optional
 * action button.
 */
abstract class Message(val action: Action? = null) {

    open class Text(val string: String, action: Action? = null) : Message(action)

    open class Resource(val stringId: Int, action: Action? = null) : Message(action)

    /**
     * The action button: its label and what it does.
     */
    abstract class Action(val action: (() -> Unit)?) {

        class Text(val string: String, action: (() -> Unit)?) : Action(action)

        class Resource(val stringId: Int, action: (() -> Unit)?) : Action(action)
    }
}
