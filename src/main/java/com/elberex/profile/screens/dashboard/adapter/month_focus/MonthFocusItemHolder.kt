/*
 * Shows one month-focus item through a MaterialComponentView and reports taps to the dashboard
 * listener as "month_focus" clicks wrapped in an InfoPair. A tap on the row sends the item id, its
 * type and a no-op refresh. A tap on the likes icon sends no id, the type "discover" and this
 * holder's onBind as refresh, so the receiver can rebind the card with changed data.
 */
package com.elberex.profile.screens.dashboard.adapter.month_focus

import android.view.View
import android.widget.ImageView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.myteam.screens.employee_details.progress.month_focus.adapter.PairData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class MonthFocusItemHolder(
    val view: View,
    val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<ComponentData>(view) {
    /**
     * View type codes shared with MonthFocusAdapter's getItemViewType and onCreateViewHolder.
     */
    companion object {
        const val interview = 0
        const val discover = 1
        const val test = 2
        const val info = 4
        const val learningProgram = 5
    }

    private val materialView = view.findViewById<MaterialComponentView>(R_2.id.material_view)

    private val likesIcon by lazy {
        itemView.findViewById<ImageView>(R_2.id.likes_icon)
    }

    init {
        itemView.setOnClickListener {
            actualData?.let {
                val id = (actualData?.data?.get(IdComponent::class.java) as? IdComponent)?.id
                val actualType =
                    (actualData?.data?.get(TypeStringComponent::class.java) as? TypeStringComponent)?.type
                // The tap is dropped unless both the IdComponent id and the type string are
                // present.
                if (id != null && actualType != null) {
                    clickListener.onWidgetClick("month_focus", id, InfoPair(actualType, it) { })
                }
            }
        }
        likesIcon.setOnClickListener {
            actualData?.let {
                clickListener.onWidgetClick("month_focus", null, InfoPair("discover", it, ::onBind))
            }
        }
    }

    override fun onBind(actualData: ComponentData) {
        super.onBind(actualData)
        materialView.setMaterial(actualData)
    }

    /**
     * As an inner class, each InfoPair keeps a reference to the holder that created it. Its
     * actualData is mutable, and refresh is whatever callback the click handler passed in.
     */
    inner class InfoPair(monthFocus: String, var actualData: ComponentData, val refresh: (ComponentData) -> Unit): PairData(monthFocus)
}
