/*
 * One row of the month-focus list: refreshState draws the ComponentData into a
 * MaterialComponentView. Two click listeners report to the presenter, cast to WidgetClick, under
 * the "month_focus" key, each with an InfoPair carrying a type string and the row's data. The
 * stored type comes from MonthFocusAdapter, whose getItemViewType maps type strings onto the
 * companion constants.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus.adapter

import android.view.View
import android.widget.ImageView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.screens.android.screen.list.ScreenViewHolder

class MonthFocusItemHolder(
    val type: Int,
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<ComponentData, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    /**
     * This lookup runs eagerly and the result is cast as non-null, so the inflated view must
     * contain R_2.id.material_view.
     */
    private val materialView = view.findViewById(R_2.id.material_view) as MaterialComponentView
    private val likesIcon by lazy { itemView.findViewById<ImageView>(R_2.id.likes_icon) }

    init {
        itemView.setOnClickListener {

            // A row tap sends nothing unless the data has both an IdComponent id and a
            // TypeStringComponent type, and its InfoPair's refresh callback does nothing.
            val actualDataId = (actualData?.let {
                it.data[IdComponent::class.java]
            } as? IdComponent)?.id ?: return@setOnClickListener
            (actualData?.let { it.data[TypeStringComponent::class.java] } as? TypeStringComponent)?.type?.let {
                (presenter as WidgetClick).onWidgetClick(
                    "month_focus",
                    actualDataId,
                    InfoPair(it, actualData) {}
                )
            }
        }

        // The likes icon always sends the type "discover" with a null id. Its callback lets the
        // presenter push updated data back, which refreshState then redraws in this row.
        likesIcon.setOnClickListener {
            (presenter as WidgetClick).onWidgetClick(
                "month_focus",
                null,
                InfoPair("discover", actualData) { actualDataUpdate ->
                    refreshState(actualDataUpdate)
                }
            )
        }
    }

    /**
     * It has an empty body, so the position and count passed by the adapter currently have no
     * effect.
     */
    fun initPosition(current: Int, all: Int) {}

    override fun refreshState(actualData: ComponentData) {
        materialView.setMaterial(actualData)
    }

    companion object {
        const val interview = 0
        const val discover = 1
        const val test = 2
        const val info = 4
        const val learningProgram = 5
    }

    /**
     * Because InfoPair is inner, each instance keeps a reference to the holder that made it; its
     * actualData is mutable, and refresh receives replacement data.
     */
    inner class InfoPair(monthFocus: String, var actualData: ComponentData, val refresh: (actualData: ComponentData) -> Unit): PairData(
        monthFocus
    )
}
