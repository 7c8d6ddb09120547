/*
 * Binds one learning-program row: refreshState renders the ComponentData into the
 * MaterialComponentView, and a tap on the row reports the item's id to the presenter under the
 * "learning_items" key.
 */
package com.elberex.myteam.screens.employee_details.progress.learning_program

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.screens.android.screen.list.ScreenViewHolder

class LearningProgramItemHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<ComponentData, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {
    private val materialView: MaterialComponentView = view.findViewById(R_2.id.material_view)

    init {
        // A tap sends nothing when the data has no IdComponent or its id is null; otherwise the
        // presenter must implement WidgetClick or the cast throws.
        itemView.setOnClickListener {
            (actualData.data[IdComponent::class.java] as? IdComponent)?.id?.let { id ->
                (presenter as WidgetClick).onWidgetClick("learning_items", id, actualData)
            }
        }
    }

    override fun refreshState(actualData: ComponentData) {
        materialView.setMaterial(actualData)
    }
}
