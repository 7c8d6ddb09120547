package com.elberex.core.view

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.SearchView

/**
 * Wraps a query listener so that text changes reach it only after typing pauses for [debounce]
 * milliseconds. Submits pass straight through.
 */
class OnQueryTextDebounceListener(
    private val listener: SearchView.OnQueryTextListener,
    private val debounce: Long = DebouncedQueryTextListener.DEFAULT_DEBOUNCE
) : SearchView.OnQueryTextListener {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    override fun onQueryTextSubmit(query: String?): Boolean = listener.onQueryTextSubmit(query)

    override fun onQueryTextChange(newText: String?): Boolean {
        pending?.let { handler.removeCallbacks(it) }
        val runnable = Runnable { listener.onQueryTextChange(newText) }
        pending = runnable
        handler.postDelayed(runnable, debounce)
        return true
    }
}
