/*
 * Draws a card showing how many new tasks need verification. A click passes the currently bound
 * item to the presenter with the "task_click" tag. refreshState picks one of three states from the
 * item's IsNewCountComponent count: a counted NEW label, a "no task" ASSIGNED label, or hidden.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.gone
import com.elberex.core.inflate
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter

class MyTeamEmployeesTasksHolder(
    parent: ViewGroup,
    private val presenter: EmployeesPresenter
) : ComponentHolder(parent.inflate(R.layout.item_tasks_widget_card)) {


    init {
        itemView.setOnClickListener {
            // actualData is read when the click happens, so the item bound at that moment is the
            // one reported.
            presenter.onComponentClick(actualData, "task_click")
        }
    }

    private val description = itemView.findViewById<StatusTextView>(R.id.description)

    override fun refreshState(actualData: ComponentData?) {
        val taskCount = (actualData?.data?.get(IsNewCountComponent::class.java) as? IsNewCountComponent)?.count

       // A count of 3, for example, gives NEW status and a plural string with 3 as both the
       // quantity and the format argument.
       if(taskCount != null && taskCount > 0) {
           description.setStatus(StatusMaterial.NEW)
           description.text = quantityString(
               R.plurals.myteam_widget_require_verification_task_quantity_text,
               taskCount,
               taskCount
           )
           description.visible()
       } else if(taskCount != -1) {
           description.setStatus(StatusMaterial.ASSIGNED)
           description.text = string(R.string.myteam_tasks_error_no_task_title)
           description.visible()
       } else {
           // A count of -1 hides the description
           description.text = ""
           description.gone()
       }
    }
}
