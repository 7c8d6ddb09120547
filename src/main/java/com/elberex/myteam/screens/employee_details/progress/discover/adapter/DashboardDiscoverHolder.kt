/*
 * Draws one discover card and sends its two taps to the presenter under the "discover" key. A tap
 * on the card sends the card's id. A tap on the like count sends a DiscoverPair instead, so the
 * handler can call refreshState with the updated Discover and the card redraws in place.
 * refreshState is also the normal bind step that fills the image, the name and both counters.
 */
package com.elberex.myteam.screens.employee_details.progress.discover.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elberex.core.R_2
import com.elberex.core.setTint
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.results_widget.Discover
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.screens.android.screen.list.ScreenViewHolder

class DashboardDiscoverHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<Discover, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    private val image: ElberexImageView by lazy { itemView.findViewById(R_2.id.image) }
    private val name: TextView by lazy { itemView.findViewById(R_2.id.name) }
    private val likes: TextView by lazy { itemView.findViewById(R_2.id.like_count) }
    private val views: TextView by lazy { itemView.findViewById(R_2.id.watch_count) }

    /**
     * Resolved once per holder and reused as the tint for both counters; getColorStateList returns
     * null if the resource cannot be resolved.
     */
    private val colorList: ColorStateList? =
        ContextCompat.getColorStateList(itemView.context, R_2.color.selector_secondary_toggle)


    init {
        itemView.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick("discover", actualData.id, null)
        }
        likes.setOnClickListener {
            // Passes a refresh callback so the card can redraw after the like state changes
            (presenter as WidgetClick).onWidgetClick(
                "discover",
                null,
                DiscoverPair(actualData as Discover) { refreshState(it) }
            )
        }
    }

    override fun refreshState(discover: Discover) {
        image.setImage(discover.image)
        name.text = discover.name
        likes.text = discover.likes.toString()
        // Only the value 1 counts as liked, so 0 or any other number leaves the counter
        // unselected, and the selector draws its unselected colour.
        likes.isSelected = discover.liked == 1
        likes.setTint(colorList)
        views.text = discover.views.toString()
        views.isSelected = discover.viewed == 1
        views.setTint(colorList)
    }

}
