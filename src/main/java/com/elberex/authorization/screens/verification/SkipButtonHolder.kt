/*
 * Shows a skip button whose click reports the holder's current component data to the shared click
 * listener with the action "click"; refreshState changes nothing.
 */
package com.elberex.authorization.screens.verification

import android.view.View
import android.widget.TextView
import com.elberex.authorization.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class SkipButtonHolder(
    view: View,
    clickListener: OnComponentClickListener,
) : ComponentHolder(view) {

    private val skipButton: TextView by lazy {
        view.findViewById(R_2.id.skip_button)
    }

    init {
        skipButton.setOnClickListener {
            val data = actualData
            // Clicks that come before any data is bound are ignored.
            if (data != null) {
                clickListener.onComponentClick(data, "click")
            }
        }
    }

    override fun refreshState(actualData: ComponentData) {

    }
}
