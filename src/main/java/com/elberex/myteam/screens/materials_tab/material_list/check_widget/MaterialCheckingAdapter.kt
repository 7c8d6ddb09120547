/*
 * Shows a check count in a single-row list as a status text. Callers pass the count to
 * setCheckingCount, which stores it and rebinds row 0. The holder then picks one of three looks
 * from that value. A click on the row calls the supplied no-argument listener.
 */
package com.elberex.myteam.screens.materials_tab.material_list.check_widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.myteam.MyTeamResources

internal class MaterialCheckingAdapter(
    private val onClickListener: () -> Unit
) : RecyclerView.Adapter<MaterialCheckingAdapter.CheckingHolder>() {

    /**
     * The count starts at 0, so until a count is set the row shows the "no task" text from the
     * else branch.
     */
    private var count: Int = 0

    init {
        // Together with the constant id from getItemId, this lets the only row keep its identity
        // when it is rebound.
        setHasStableIds(true)
    }

    class CheckingHolder(view: View, clickListener: (CheckingHolder) -> Unit) : RecyclerView.ViewHolder(view) {

        private val description = itemView.findViewById<StatusTextView>(MyTeamResources.id.description)

        init {
            itemView.setOnClickListener { clickListener(this) }
        }

        fun bind(count: Int) {
            with(itemView.context.resources) {
                when {
                    count > 0 -> {
                        description.setStatus(StatusMaterial.NEW)
                        // For example, a count of 3 is passed both as the plural quantity and as
                        // the format argument, with the NEW status.
                        description.text = getQuantityString(
                            MyTeamResources.plurals.myteam_widget_require_verification_task_quantity_text,
                            count,
                            count
                        )
                        description.visible()
                    }
                    // Only exactly -1 hides the text. Other negative values, such as -2, fall
                    // through to the else branch and show the "no task" text.
                    count == -1 -> {
                        description.text = ""
                        description.gone()
                    }
                    else -> {
                        description.setStatus(StatusMaterial.ASSIGNED)
                        description.text = getString(MyTeamResources.string.myteam_tasks_error_no_task_title)
                        description.visible()
                    }
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckingHolder = CheckingHolder(
        LayoutInflater.from(parent.context)
            .inflate(MyTeamResources.layout.item_tasks_widget, parent, false), { onClickListener.invoke() })

    override fun getItemCount(): Int = 1

    override fun getItemId(position: Int): Long = 1

    override fun onBindViewHolder(holder: CheckingHolder, position: Int) {
        holder.bind(count)
    }

    fun setCheckingCount(count: Int) {
        this.count = count
        // Position 0 is always the single row, because getItemCount returns 1.
        notifyItemChanged(0)
    }


}
