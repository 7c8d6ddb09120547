/*
 * Shows a scrolling list in which each non-empty group row is followed by its material rows, built
 * from the map given to setItems. The row type comes from each item's class: groups inflate a
 * header with an action label, and materials show name, user and date. A click reads the holder's
 * current position, looks the item up in the flat list and passes it and its index to the matching
 * callback. Binding the last row asks the pagination listener for more data.
 */
package com.elberex.myteam.screens.employees_tab.check_required

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.string
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.MaterialAttemptModuleModel

class CheckRequiredListAdapter(
    private val pagination: OnDownScrollListener,
    private val groupClickListener: (MaterialAttemptModuleModel, index: Int) -> Unit,
    private val materialClickListener: (MaterialAttemptModel, index: Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the map exactly as given, with empty groups kept; only the flat items list is read for
     * display.
     */
    private val source = mutableMapOf<MaterialAttemptModuleModel, List<MaterialAttemptModel>>()
    /**
     * Mixes group and material objects in display order. Any other type makes getItemViewType
     * throw.
     */
    private val items = mutableListOf<Any>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TypeGroup -> GroupHolder(
                inflater.inflate(
                    R_2.layout.item_employee_material_attempt_group,
                    parent,
                    false
                )
            ) {
                // The adapter position is read at click time and used to index items. A holder
                // that is not bound to a row can report a position of -1, which matches no row.
                val index = it.absoluteAdapterPosition
                // getOrNull turns an out-of-range index into null. The type check then drops a
                // click whose row now holds the other kind of item.
                val item = items.getOrNull(index)
                if (item is MaterialAttemptModuleModel) {
                    groupClickListener.invoke(item, index)
                }
            }
            TypeMaterial -> MaterialHolder(
                inflater.inflate(
                    R_2.layout.item_employee_material_attempt,
                    parent,
                    false
                )
            ) {
                val index = it.absoluteAdapterPosition
                val item = items.getOrNull(index)
                if (item is MaterialAttemptModel) {
                    materialClickListener.invoke(item, index)
                }
            }
            else -> throw IllegalStateException("unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A holder and item of different kinds are skipped, so the row keeps its old content.
        when {
            holder is MaterialHolder && item is MaterialAttemptModel -> holder.bind(item)
            holder is GroupHolder && item is MaterialAttemptModuleModel -> holder.bind(item)
            else -> {}
        }
        // Each bind of the last row calls this again, including rebinds after scrolling back, so
        // the listener sees repeated calls.
        if (position == itemCount - 1) {
            pagination.onScrollIsDown()
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is MaterialAttemptModuleModel -> TypeGroup
            is MaterialAttemptModel -> TypeMaterial
            else -> throw IllegalStateException("unknown viewType for ${items[position]}")
        }
    }

    fun setItems(modules: Map<MaterialAttemptModuleModel, List<MaterialAttemptModel>>) {
        source.clear()
        source.putAll(modules)
        items.clear()
        // Example: {A:[a1,a2], B:[], C:[c1]} becomes [A, a1, a2, C, c1]. The order follows the
        // map's iteration order, which putAll keeps in the insertion-ordered map.
        items.addAll(
            source.filterValues { it.isNotEmpty() }.flatMap { listOf(it.key) + it.value }
        )
        // The whole list is redrawn, since no per-row change is worked out.
        notifyDataSetChanged()
    }

    class GroupHolder(
        val view: View,
        val clickListener: (GroupHolder) -> Unit,
    ) : RecyclerView.ViewHolder(view) {
        private val title = itemView.findViewById<TextView>(R_2.id.title)
        /**
         * Only the action label is clickable in a group row, not the whole row.
         */
        private val action = itemView.findViewById<TextView>(R_2.id.action).apply {
            setOnClickListener { clickListener.invoke(this@GroupHolder) }
        }

        fun bind(item: MaterialAttemptModuleModel) {
            title.text = "${item.module.name} (${item.itemsCount})"
            // A module with no content types yields "" and so gets the all-materials label.
            action.text = getActionName(contentType = item.module.contentTypes.firstOrNull() ?: "")
        }

        private fun getActionName(contentType: String): String {
            return if (contentType == "task") {
                itemView.context.string(R_2.string.myteam_all_tasks_button_text)
            } else {
                itemView.context.string(R_2.string.myteam_reports_progress_all_materials_text)
            }
        }
    }

    class MaterialHolder(
        val view: View,
        val clickListener: (MaterialHolder) -> Unit,
    ) : RecyclerView.ViewHolder(view) {
        private val title = itemView.findViewById<TextView>(R_2.id.title)
        private val description = itemView.findViewById<TextView>(R_2.id.description)
        private val date = itemView.findViewById<TextView>(R_2.id.date)

        init {
            // The whole row is the click target for a material.
            itemView.setOnClickListener {
                clickListener.invoke(this)
            }
        }

        fun bind(model: MaterialAttemptModel) = with(model) {
            title.text = materialName
            description.text = userName
            // The label is qualified because inside with(model) a bare date refers to the model's
            // field.
            this@MaterialHolder.date.text = this.date
        }
    }

    companion object {
        /**
         * These values link getItemViewType to onCreateViewHolder. Any other value makes creation
         * throw.
         */
        const val TypeGroup = 0
        const val TypeMaterial = 1
    }
}
