/*
 * Row for the help entry in the OAuth login list. It binds no data and only reports taps to the
 * listener under the "click_help" tag.
 */
package com.elberex.authorization.screens.login.login_oauth

import android.view.View

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

internal class AuthHelpViewHolder(
    itemView: View,
    listener: OnComponentClickListener,
) : ComponentHolder(itemView) {

    init {
        itemView.setOnClickListener {
            // actualData is read when the tap happens, so the item currently bound to the row is
            // reported.
            listener.onComponentClick(actualData, "click_help")
        }
    }

    override fun refreshState(actualData: ComponentData) {}
}
