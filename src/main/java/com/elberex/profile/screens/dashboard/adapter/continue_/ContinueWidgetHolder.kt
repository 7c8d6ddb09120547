/*
 * Binds a continue-learning card showing an image, a fixed title and the bound item's name. Clicks
 * anywhere on the card are reported with the tag continue_learning, the bound ContinueData and its
 * id.
 */
package com.elberex.profile.screens.dashboard.adapter.continue_

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.ContinueData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class ContinueWidgetHolder(
    view: View,
    listener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<WidgetData>(view) {

    /**
     * Views are looked up lazily on first use and then reused across binds.
     */
    private val image by lazy { itemView.findViewById<ElberexImageComponentView>(R_2.id.image) }
    private val title by lazy { itemView.findViewById<TextView>(R_2.id.title) }
    private val description by lazy { itemView.findViewById<TextView>(R_2.id.description) }

    init {
        itemView.setOnClickListener {
            (actualData as? ContinueData).let {
                // When the bound data is not ContinueData, both the id and the data passed are
                // null.
                listener.onWidgetClick("continue_learning", it?.id, it)
            }
        }
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        // Any other WidgetData type makes this cast throw; after it, actualData is treated as
        // ContinueData.
        actualData as ContinueData
        val imageToShow =
            actualData.imageWide?.takeIf { it.hasAnySize() } ?: actualData.image
        image.run {
            placeholder =
                ContextCompat.getDrawable(
                    itemView.context,
                    R_2.drawable.ic_stub_material_component
                )
            setImage(imageToShow)
        }
        // The title always comes from a string resource, not from the bound data.
        title.text = itemView.context.getString(R_2.string.common_continue_learning_default_dashboard_title)
        description.text = actualData.name
    }
}
