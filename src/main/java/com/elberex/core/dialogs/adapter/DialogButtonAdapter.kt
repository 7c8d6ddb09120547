/*
 * Shows a vertical list of tappable text buttons inside a dialog. The adapter inflates one row per
 * Button, and the holder colours the row's label by Type. A row click goes back through the
 * adapter, so the caller's listener receives both the Button and its position.
 */
package com.elberex.core.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.color

class DialogButtonAdapter(
    val items: List<Button>,
    val listener: (Button, Int) -> Unit
) : RecyclerView.Adapter<DialogButtonAdapter.ButtonViewHolder>() {

    class Button(
        val id: Int,
        val title: String,
        val type: Type
    ) {
        enum class Type {
            Positive,
            Negative,
            Disabled
        }
    }

    /**
     * The holder only reports itself when clicked. The adapter owns the list, so it turns that
     * report into an item and a position.
     */
    class ButtonViewHolder(view: View, listener: (ButtonViewHolder) -> Unit) :
        RecyclerView.ViewHolder(view) {

        private val title: TextView = view.findViewById(R_2.id.text_btn)

        init {
            view.setOnClickListener {
                listener.invoke(this)
            }
        }

        fun bind(item: Button) {
            title.text = item.title
            val context = itemView.context
            // Type changes only the label's text colour, nothing else about the row.
            val color = when (item.type) {
                Button.Type.Positive -> context.color(R_2.color.secondary)
                Button.Type.Negative -> context.color(R_2.color.wrong)
                Button.Type.Disabled -> context.color(R_2.color.blackTransparent40)
            }
            title.setTextColor(color)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_dialog_text_btn, parent, false)
        return ButtonViewHolder(view) {
            // The position is read at click time rather than bind time, so it matches the row's
            // current place in the adapter.
            val position = it.absoluteAdapterPosition
            listener.invoke(items[position], position)
        }
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size
}
