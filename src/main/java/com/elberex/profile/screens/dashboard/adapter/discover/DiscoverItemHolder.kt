/*
 * Renders one discover card with an image, a name, and like and view counters, and routes two
 * kinds of tap to the dashboard listener. A card tap sends the entry id. A tap on the like counter
 * sends a DiscoverPair holding the entry and a callback that rebinds this holder, so the receiver
 * can push an updated Discover back into the same card.
 */
package com.elberex.profile.screens.dashboard.adapter.discover

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.core.R_2
import com.elberex.core.setTint
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.results_widget.Discover
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class DiscoverItemHolder(
    val view: View,
    clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<Discover>(view) {

    /**
     * Each lookup runs on first access: likes is resolved during init when its listener is set,
     * and the others on the first bind.
     */
    private val image by lazy { itemView.findViewById<ElberexImageView>(R_2.id.image) }
    private val name by lazy { itemView.findViewById<TextView>(R_2.id.name) }
    private val likes by lazy { itemView.findViewById<TextView>(R_2.id.like_count) }
    private val views by lazy { itemView.findViewById<TextView>(R_2.id.watch_count) }
    private val colorList: ColorStateList? =
        ContextCompat.getColorStateList(itemView.context, R_2.color.selector_secondary_toggle)

    init {
        itemView.setOnClickListener {
            actualData?.also { data ->
                clickListener.onWidgetClick("discover", data.id, null)
            }
        }

        likes.setOnClickListener {
            actualData?.also { data ->
                clickListener.onWidgetClick("discover", null, DiscoverPair(data) { onBind(it) })
            }
        }
    }

    override fun onBind(actualData: Discover) {
        super.onBind(actualData)
        image.setImage(actualData.image)
        name.text = actualData.name

        likes.text = actualData.likes.toString()
        // A liked value of 1 marks the counter as selected and any other value, such as 0, leaves
        // it unselected. The selected state picks which color of the toggle selector applies when
        // the counter is tinted. The views counter follows the same rule with viewed.
        likes.isSelected = actualData.liked == 1
        setTint(likes, colorList)

        views.text = actualData.views.toString()
        views.isSelected = actualData.viewed == 1
        setTint(views, colorList)
    }
}
