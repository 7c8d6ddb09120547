package com.elberex.core.services

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a short note to the user at the bottom of the given view (a snackbar).
 */
object Notifier {

    enum class Length(val duration: Int) {
        SHORT(Snackbar.LENGTH_SHORT),
        LONG(Snackbar.LENGTH_LONG)
    }

    /** Material's SnackbarManager holds a waiting snackbar only weakly: it is kept here until shown or dismissed, or until a newer one takes its place in the manager's queue. */
    private val waiting = mutableSetOf<Snackbar>()

    fun notify(root: View, text: CharSequence?, length: Length = Length.LONG) {
        keep(Snackbar.make(root, text ?: "", length.duration)).show()
    }

    fun notify(root: View, stringRes: Int, length: Length = Length.LONG) {
        keep(Snackbar.make(root, stringRes, length.duration)).show()
    }

    private fun keep(snackbar: Snackbar) = snackbar.apply {
        waiting.clear()
        waiting += this
        addCallback(object : Snackbar.Callback() {
            override fun onShown(shown: Snackbar?) { waiting -= snackbar }
            override fun onDismissed(dismissed: Snackbar?, event: Int) { waiting -= snackbar }
        })
    }

    /** The same, in the names the news feed gives (a view that may be gone shows nothing). */
    @JvmName("notifyMessage")
    fun notify(view: View?, messageRes: Int, length: Length = Length.LONG) {
        view?.let { notify(it, messageRes, length) }
    }
}
