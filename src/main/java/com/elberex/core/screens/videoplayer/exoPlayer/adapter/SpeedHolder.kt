/*
 * Binds one playback speed row: it shows the option's title, shows a check mark only when the item
 * is selected, and reports taps to the listener tagged "SPEED". The views are resolved lazily on
 * first bind from the title and check ids of the inflated layout.
 */
package com.elberex.core.screens.videoplayer.exoPlayer.adapter

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class SpeedHolder(view: View, val clickListener: OnComponentClickListener) :
    ComponentHolder(view) {

    private val title: TextView by lazy {
        itemView.findViewById<TextView>(R_2.id.title)
    }

    private val check: ElberexImageComponentView by lazy {
        itemView.findViewById<ElberexImageComponentView>(R_2.id.check)
    }

    override fun refreshState(actualData: ComponentData) {
        // The listener is reattached on each bind so that a reused row sends its current item
        // rather than a stale one.
        itemView.setOnClickListener { clickListener.onComponentClick(actualData, "SPEED") }
        // The speed text is taken from the TitleComponent. If that entry is missing, the text is
        // cleared to null.
        val speedComponent = actualData.data[TitleComponent::class.java] as? TitleComponent
        title.text = speedComponent?.title
        // Only the presence of the selection marker counts. The explicit GONE branch resets rows
        // that were recycled from a selected item.
        if (actualData.data[IsSelectedComponent::class.java] is IsSelectedComponent) {
            check.visibility = View.VISIBLE
        } else {
            check.visibility = View.GONE
        }
    }
}
