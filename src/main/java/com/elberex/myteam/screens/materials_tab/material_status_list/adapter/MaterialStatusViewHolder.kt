/*
 * Binds one material status row. It shows the user count as a plural string and the attempt count.
 * It also sets a title and an indicator status chosen from the item's status string. The click
 * listener is set once in init and hands back this holder, so the adapter can resolve whichever
 * item the holder shows at the time of the tap.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.visible
import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialStatusModel

internal class MaterialStatusViewHolder(
    view: View,
    clickListener: (MaterialStatusViewHolder) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.status_title)
    private val indicator: IndicatorComponentView = view.findViewById(R.id.status_indicator)
    private val usersCount: TextView = view.findViewById(R.id.users_count)
    private val attemptsCount: TextView = view.findViewById(R.id.attempts_count)

    init {
        itemView.setOnClickListener {
            clickListener(this)
        }
    }

    fun bind(item: MaterialStatusModel) {
        val context = itemView.context
        usersCount.text = context.quantityString(
            R.plurals.common_d_users_text,
            item.usersCount,
            item.usersCount
        )
        // Made visible again on every bind because holders are reused. Without this, a row that
        // once showed a not_started item would keep its attempt count hidden.
        attemptsCount.visible()
        // The when sets the title text and also yields the indicator status. For example,
        // "rejected" gives the needs-improvement title and CHANGED. Any string not listed,
        // including a different letter case, gives NONE.
        indicator.setStatus(
            when (item.status) {
                "completed" -> {
                    title.text = context.getString(R.string.common_accepted_status_text)
                    IndicatorComponentView.Status.COMPLETED
                }

                "not_started" -> {
                    attemptsCount.gone()
                    title.text = context.getString(R.string.myteam_tasks_no_executions_text)
                    IndicatorComponentView.Status.ASSIGNED
                }

                "checking" -> {
                    title.text = context.getString(R.string.common_under_check_text)
                    IndicatorComponentView.Status.CHECKING
                }

                "failed" -> {
                    title.text = context.getString(R.string.common_declined_status_text)
                    IndicatorComponentView.Status.FAILED
                }

                "rejected" -> {
                    title.text = context.getString(R.string.common_needs_improvement_status_text)
                    IndicatorComponentView.Status.CHANGED
                }

                else -> {
                    // Cleared so that a reused holder does not keep the previous row's title.
                    title.text = ""
                    IndicatorComponentView.Status.NONE
                }
            }
        )
        // Set even for not_started, where the view is hidden, so the text is already current if
        // the holder is rebound to a status that shows it.
        attemptsCount.text = item.attemptsCount.toString()
    }
}
