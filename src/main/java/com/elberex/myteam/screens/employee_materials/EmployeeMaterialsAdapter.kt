/*
 * Extends the expandable materials adapter so that rows of view type 3 show a material with a
 * formatted date, while other types fall back to the base adapter's holders.
 * EmployeeMaterialHolder lets the base holder bind the component first. It then looks up a
 * TimestampComponent in the component's data and passes the formatted time, or null when there is
 * none, to a MaterialDateListItemComponentView. The adapter's time handler and click listener are
 * shared by every type 3 holder.
 */
package com.elberex.myteam.screens.employee_materials

import android.view.View
import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.material_list.ExpandableMaterialListItemComponentHolder
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.MaterialDateListItemComponentView
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.myteam.R_2 as MyTeamResources
import com.elberex.screens.types.base.presenter.Presenter

class EmployeeMaterialsAdapter constructor(
    minimalVisibleCount: Int,
    private val timeHandler: ElberexTimeHandler,
    private val clickListener: OnComponentClickListener,
) : ExpandableMaterialsComponentAdapter(minimalVisibleCount, clickListener) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {
        // Type 3 rows ignore the presenter argument and receive the adapter's timeHandler and
        // clickListener instead.
        return if (type == 3) {
            EmployeeMaterialHolder(
                    inflateView(parent, MyTeamResources.layout.item_employee_material),
                timeHandler,
                clickListener
                    )
        } else {
            super.onCreateViewHolder(parent, type, presenter)
        }
    }

    class EmployeeMaterialHolder(
        itemView: View,
        private val timeHandler: ElberexTimeHandler,
        listener: OnComponentClickListener? = null
    ) : ExpandableMaterialListItemComponentHolder(itemView, listener) {

        private val materialView = itemView.findViewById<MaterialDateListItemComponentView>(
            MyTeamResources.id.material_view
        )

        override fun refreshState(actualData: Any?) {
            super.refreshState(actualData)
            (actualData as? ComponentData)?.let { componentData ->
                componentData.data.get(TimestampComponent::class.java)
                    .let { it as? TimestampComponent }
                    ?.timeMs
                    .let {
                        // When no timestamp is found, setDate is still called with null instead of
                        // being skipped. Input that is not ComponentData skips the call entirely.
                        materialView.setDate(it?.let { time -> timeHandler.getFormattedDate(time) })
                    }
            }

        }
    }

}
