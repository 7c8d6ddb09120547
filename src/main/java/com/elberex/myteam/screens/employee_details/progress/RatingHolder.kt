/*
 * Fills a rating row from RatingData: the name, the avatar, a formatted place string, the point
 * count, and the word for "points" in the plural form that matches the count. Unlike the lazy
 * lookups elsewhere, all five views are found eagerly in the constructor, so the layout must
 * contain every one of these ids.
 */
package com.elberex.myteam.screens.employee_details.progress

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.results_widget.RatingData
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class RatingHolder(view: View, presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
	ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

	private val pointsText: TextView = itemView.findViewById(R_2.id.user_points_text)
	private val avatar: ElberexImageView = itemView.findViewById(R_2.id.user_avatar)
	private val place: TextView = itemView.findViewById(R_2.id.user_place)
	private val points: TextView = itemView.findViewById(R_2.id.user_points)
	private val name: TextView = itemView.findViewById(R_2.id.user_name)

	@SuppressLint("SetTextI18n")
	override fun refreshState(actualData: Widget) {
		// This is a hard cast, so widget data of any other type throws ClassCastException here.
		val data = actualData.data as RatingData

		name.text = data.name
		avatar.setImage(Image(data.getAvatar()))
		place.text = string(R_2.string.dashboard_rating_place_text, data.place)
		points.text = data.points.toString()
		// data.points is passed twice: once as the quantity that chooses the plural form, and once
		// as the format argument. For example, 1 and 5 can choose different forms, depending on
		// the locale's plural rules.
		pointsText.text =
			quantityString(
				R_2.plurals.common_point_without_number_text,
				data.points,
				data.points
			)
	}
}
