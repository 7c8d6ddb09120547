/*
 * Shows the user's rating entry: name, avatar, place and points, plus a points label whose plural
 * form follows the number. All five views are found once, when the holder is created, and every
 * onBind refills all of them.
 */
package com.elberex.profile.screens.dashboard.adapter.rating

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.quantityString
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.results_widget.RatingData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class RatingWidgetHolder(
    view: View, val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<WidgetData>(view) {

    private val pointsText: TextView = itemView.findViewById(R_2.id.user_points_text)
    private val avatar: ElberexImageView = itemView.findViewById(R_2.id.user_avatar)
    private val place: TextView = itemView.findViewById(R_2.id.user_place)
    private val points: TextView = itemView.findViewById(R_2.id.user_points)
    private val name: TextView = itemView.findViewById(R_2.id.user_name)

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)

        // This is a hard cast, so WidgetData that is not RatingData throws ClassCastException
        // instead of being skipped.
        val data = actualData as RatingData
        name.text = data.name
        avatar.setImage(Image(data.avatar))
        // The place number is filled into the format argument of the place string.
        place.text = itemView.context.getString(R_2.string.dashboard_rating_place_text, data.place)
        points.text = data.points.toString()

        // data.points is passed both as the count and as the format argument, as in the pay
        // attention rows.
        pointsText.text = itemView.context.quantityString(
            R_2.plurals.common_point_without_number_text,
            data.points,
            data.points
        )

    }
}
