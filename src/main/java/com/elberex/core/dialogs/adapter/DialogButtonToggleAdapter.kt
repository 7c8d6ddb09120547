/*
 * Drives a list of checkable rows that act as radio buttons or checkboxes, depending on
 * multiselect. The adapter keeps the chosen rows as a list of positions, seeded from each Button's
 * selected flag at construction. A click runs setSelected, which requests rebinds, and then calls
 * the optional onClickListener. Binding copies list membership back into Button.selected, so a
 * flag matches the selection only once its row has been rebound; getSelectedItems reads the list
 * instead.
 */
package com.elberex.core.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2

class DialogButtonToggleAdapter(
    val items: List<Button>,
    val multiselect: Boolean,
    val onClickListener: ((button: Button, position: Int) -> Unit)? = null,
) : RecyclerView.Adapter<DialogButtonToggleAdapter.ButtonHolder>() {

    class Button(
        val id: Int,
        val text: CharSequence,
        var selected: Boolean,
        val payload: Any?
    )

    /**
     * Positions are kept in the order they were chosen, and getSelectedItems returns the items in
     * that order.
     */
    private val selectedPositions = mutableListOf<Int>()

    init {
        /**
         * getItemId returns each Button's id as the stable id, so ids need to differ between
         * items.
         */
        setHasStableIds(true)

        items.forEachIndexed { index, button ->
            if (button.selected) {
                selectedPositions.add(index)
            }
        }

    }


    class ButtonHolder(
        view: View,
        multiselect: Boolean,
        listener: (position: Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val textView = view.findViewById<CheckedTextView>(R_2.id.title)

        init {
            // The indicator drawable comes from the current theme: a checkbox mark for
            // multiselect, a radio mark otherwise. It is placed at the end side of the text.
            val attribute = if (multiselect) {
                android.R.attr.listChoiceIndicatorMultiple
            } else {
                android.R.attr.listChoiceIndicatorSingle

            }

            val array = view.context.obtainStyledAttributes(intArrayOf(attribute))
            val drawable = array.getDrawable(0)
            array.recycle()
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)

            itemView.setOnClickListener {
                listener.invoke(absoluteAdapterPosition)
            }
        }

        fun bind(item: Button) {
            textView.text = item.text
            textView.isChecked = item.selected
        }
    }

    override fun getItemId(position: Int): Long {
        return items[position].id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_dialog_select_button, parent, false)
        return ButtonHolder(
            view,
            multiselect
        ) { position ->
            setSelected(position)
            onClickListener?.invoke(items[position], position)
        }

    }

    override fun onBindViewHolder(holder: ButtonHolder, position: Int) {
        items[position].selected = position in selectedPositions
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * In single-select mode, every previously chosen row is cleared and redrawn first. The clicked
     * position is then toggled against the now empty list, so it always ends up selected: with [2]
     * chosen, clicking 2 gives [2] and clicking 4 gives [4]. In multiselect mode, only the clicked
     * position toggles: [1, 3] becomes [1] on clicking 3, or [1, 3, 5] on clicking 5.
     */
    fun setSelected(position: Int) {
        if (!multiselect) {
            val oldPositions = selectedPositions.toList()
            selectedPositions.clear()
            oldPositions.forEach { oldPosition ->
                notifyItemChanged(oldPosition)

            }
        }

        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }
        notifyItemChanged(position)
    }

    fun getSelectedItems(): List<Button> {
        return selectedPositions.map { position -> items[position] }
    }
}
