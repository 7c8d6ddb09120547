package com.elberex.core.view

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.SearchView

/**
 * A query listener that reports the text only after the user has stopped typing for [debounce]
 * milliseconds (0 reports at once). A submit reports the text at once.
 */
abstract class DebouncedQueryTextListener(
    private val debounce: Long = DEFAULT_DEBOUNCE
) : SearchView.OnQueryTextListener {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    abstract fun onQueryDebounce(text: String)

    override fun onQueryTextSubmit(query: String?): Boolean {
        pending?.let { handler.removeCallbacks(it) }
        onQueryDebounce(query.orEmpty())
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        pending?.let { handler.removeCallbacks(it) }
        val text = newText.orEmpty()
        if (debounce <= 0L) {
            onQueryDebounce(text)
        } else {
            val runnable = Runnable { onQueryDebounce(text) }
            pending = runnable
            handler.postDelayed(runnable, debounce)
        }
        return true
    }

    companion object {
        const val DEFAULT_DEBOUNCE = 500L
    }
}
