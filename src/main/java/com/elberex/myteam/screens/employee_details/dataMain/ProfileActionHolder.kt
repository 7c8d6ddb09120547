/*
 * Binds a profile action row. It shows the favorites count as a plural string, or hides it when
 * the count is zero or below, and hooks four tappable areas to the presenter's onWidgetClick. The
 * row data must be a WidgetDataWrapper and the presenter must implement WidgetClick, or the casts
 * throw.
 */
package com.elberex.myteam.screens.employee_details.dataMain

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.elberex.core.R_2
import com.elberex.core.quantityString
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetDataWrapper
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.screens.android.screen.list.ScreenViewHolder

class ProfileActionHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    /**
     * Each view is found with findViewById on first use and then kept for the life of this holder,
     * so rebinding does not search the layout again.
     */
    private val favoriteCount by lazy { itemView.findViewById<TextView>(R_2.id.favorite_count) }
    private val favoriteLayout by lazy { itemView.findViewById<ConstraintLayout>(R_2.id.favorite_layout) }
    private val infoLayout by lazy { itemView.findViewById<ConstraintLayout>(R_2.id.info_layout) }
    private val downloadsLayout by lazy { itemView.findViewById<ConstraintLayout>(R_2.id.downloads_layout) }
    private val settingsLayout by lazy { itemView.findViewById<ConstraintLayout>(R_2.id.settings_layout) }

    override fun refreshState(actualData: Widget) {
        val wrapper = actualData.data as WidgetDataWrapper
        // The count is passed twice, once to pick the plural form and once as the format argument.
        // A count of 3 gives the plural text filled with 3, while 0 hides the label.
        if (wrapper.favoritesCount > 0) {
            favoriteCount.isVisible = true
            favoriteCount.text =
                quantityString(
                    R_2.plurals.common_d_materials_text,
                    wrapper.favoritesCount,
                    wrapper.favoritesCount
                )
        } else {
            favoriteCount.isVisible = false
        }

        // Each bind replaces the previous listeners, and the cast to WidgetClick happens only on a
        // tap. Only the favorites area passes a non-null third argument.
        favoriteLayout.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick(
                "favorites",
                null,
                "favorites"
            )
        }

        infoLayout.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick("info", null, null)
        }

        downloadsLayout.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick("downloads", null, null)
        }

        settingsLayout.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick("settings", null, null)
        }
    }


}
