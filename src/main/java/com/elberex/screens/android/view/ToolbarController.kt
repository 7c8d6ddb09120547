package com.elberex.screens.android.view

import android.graphics.drawable.Drawable
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat

/**
 * Changes the host activity's action bar (home icon). A change is kept in applyActionBarFunction
 * and applied now, or when an action bar is set.
 */
abstract class ToolbarController {

    private var currentActionBar: ActionBar? = null

    val actionBar: ActionBar
        get() = currentActionBar ?: throw IllegalStateException("No action bar set")

    var applyActionBarFunction: (() -> Unit)? = null

    fun setActionBar(actionBar: ActionBar?) {
        currentActionBar = actionBar
        applyChanges()
    }

    fun applyChanges() {
        if (currentActionBar != null) applyActionBarFunction?.invoke()
    }

    fun setIconAutoTint(res: Int) {
        applyActionBarFunction = {
            actionBar.setHomeAsUpIndicator(getDrawable(res))
        }
        applyChanges()
    }

    open fun getDrawable(res: Int): Drawable {
        return ContextCompat.getDrawable(actionBar.themedContext, res)!!.mutate()
    }

    abstract fun setBackIconToBackArrow()

    abstract fun setBackIconToClose()
}
