package com.elberex.core.di

import android.content.Context
import android.print.PrintManager
import javax.inject.Singleton

/**
 * Keeps the activity context the share screens print through (set by the main activity).
 */
@Singleton
class ShareHelperProvider {

    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
    }

    val printManager: PrintManager
        get() = context!!.getSystemService(Context.PRINT_SERVICE) as PrintManager
}
