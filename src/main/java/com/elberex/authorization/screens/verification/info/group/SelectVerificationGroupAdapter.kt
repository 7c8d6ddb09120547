/*
 * Lists verification groups as radio-button rows, keeping its own copy of the models and one
 * selected id. setItems replaces the whole list, and setSelectedId redraws only the previously
 * checked row and the newly checked row. A click only reports the row's model to the listener and
 * does not change the checked row itself, so the caller must call setSelectedId. Binding the last
 * row asks the pagination listener for more data.
 */
package com.elberex.authorization.screens.verification.info.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.VerificationGroupModel
import com.elberex.core.services.OnDownScrollListener

class SelectVerificationGroupAdapter(
    private val pagination: OnDownScrollListener,
    private val listener: (item: VerificationGroupModel) -> Unit
) : RecyclerView.Adapter<SelectVerificationGroupAdapter.GroupHolder>() {

    private val items = mutableListOf<VerificationGroupModel>()
    /**
     * Starts at -1, so no row is checked unless some item has id -1.
     */
    private var selectedId: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        return GroupHolder(
            LayoutInflater.from(parent.context).inflate(
                R_2.layout.item_select_radiobutton,
                parent,
                false
            )
        ) {
            // absoluteAdapterPosition is read at click time, not bind time, so the item matches
            // the row's current position; a row with none yet does nothing.
            val position = it.absoluteAdapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION } ?: return@GroupHolder
            listener.invoke(
                items[position]
            )
        }
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val item = items[position]
        holder.bind(item, selectedId == item.id)

        // This fires every time the last row is bound, including rebinds, not just once per page.
        if (position == itemCount - 1) {
            pagination.onScrollIsDown()
        }
    }

    override fun getItemCount(): Int = items.size

    fun setItems(items: List<VerificationGroupModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelectedId(selectedId: Int) {
        // Both indices are looked up before the field changes; the old one needs the previous
        // selectedId. Example: old id 7 at index 2 and new id 9 at index 5 redraw rows 2 and 5.
        val newPos = items.indexOfFirst { it.id == selectedId }
        val index = items.indexOfFirst { it.id == this.selectedId }
        this.selectedId = selectedId
        // If the old id is no longer in the list, the index is -1 and that redraw is skipped.
        if (index in 0 until itemCount) notifyItemChanged(index)
        if (newPos != -1) notifyItemChanged(newPos)
    }

    class GroupHolder(
        view: View,
        clickListener: (GroupHolder) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val description: TextView = itemView.findViewById(R_2.id.description)
        private val button: RadioButton = itemView.findViewById(R_2.id.title)
        private val parentIcon: View = itemView.findViewById(R_2.id.parent_icon)

        init {
            itemView.setOnClickListener { clickListener(this@GroupHolder) }
        }

        fun bind(item: VerificationGroupModel, selected: Boolean) {
            // Visibility is set in both branches because holders are reused and may still show a
            // previous item's state.
            item.path?.let {
                description.visibility = View.VISIBLE
                description.text = it
            } ?: run {
                description.visibility = View.GONE
            }
            if (item.type == VerificationGroupModel.Type.Parent) {
                parentIcon.visibility = View.VISIBLE
                // Parent groups get a leading "... / " and the parent icon.
                button.text = "... / ${item.name}"
            } else {
                parentIcon.visibility = View.GONE
                button.text = item.name
            }
            button.isChecked = selected
        }

    }


}
