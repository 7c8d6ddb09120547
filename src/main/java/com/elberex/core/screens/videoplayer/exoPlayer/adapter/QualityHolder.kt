/*
 * Binds one video quality row: it shows the option's title, shows a check mark only when the item
 * is selected, and sends taps to the listener tagged "QUALITY". All binding happens in
 * refreshState. Both views are looked up lazily on first bind, so the inflated layout must contain
 * the title and check ids.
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

class QualityHolder(view: View, val clickListener: OnComponentClickListener) :
    ComponentHolder(view) {

    private val title: TextView by lazy {
        itemView.findViewById<TextView>(R_2.id.title)
    }

    private val check: ElberexImageComponentView by lazy {
        itemView.findViewById<ElberexImageComponentView>(R_2.id.check)
    }

    override fun refreshState(actualData: ComponentData) {
        // The listener is set again on every bind so that a recycled row reports the data it now
        // shows.
        itemView.setOnClickListener { clickListener.onComponentClick(actualData, "QUALITY") }
        val titleComponent = actualData.data[TitleComponent::class.java] as? TitleComponent
        // If the TitleComponent is missing or has the wrong type, the title is set to null, which
        // clears text left from a previous item.
        title.text = titleComponent?.title
        // Only whether an IsSelectedComponent entry exists is checked. Both branches are needed
        // because recycled rows keep their old visibility.
        if (actualData.data[IsSelectedComponent::class.java] is IsSelectedComponent) {
            check.visibility = View.VISIBLE
        } else {
            check.visibility = View.GONE
        }
    }


}
