package com.elberex.core.screens.material_list

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.TextView

/**
 * Puts the text a broadcast carries ([EXTRA_TEXT]) into the empty-list text of a materials list,
 * e.g. when a filter makes the list empty for a reason worth saying.
 */
class ChangeStubTextReceiver(
    private val stubText: TextView?
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.getStringExtra(EXTRA_TEXT)?.let { stubText?.text = it }
    }

    companion object {
        const val ACTION = "com.elberex.core.action.CHANGE_STUB_TEXT"
        const val EXTRA_TEXT = "text"
    }
}
