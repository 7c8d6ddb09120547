/*
 * Keeps the rows as a list that is replaced, never edited, and picks a holder by row kind. "text"
 * rows become plain headings, and all other rows get a holder that reports taps to the listener.
 * Both holders share the SupportItemTextHolder base, so binding is one call for either.
 */
package com.elberex.authorization.screens.login_help

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.screens.common.holders.SupportItemHolder
import com.elberex.authorization.screens.common.holders.SupportItemTextHolder

/** The help list: headings ("text" rows) and tappable contact rows. */
class LoginHelpAdapter(private val listener: OnItemClickListener) :
    RecyclerView.Adapter<SupportItemTextHolder>() {

    private var items: List<SupportItemModel> = emptyList()

    fun setData(data: List<SupportItemModel>) {
        items = data
        notifyDataSetChanged()
    }

    /** Shows the support chat's unread count on its row. */
    fun setChatCount(count: Int) {
        // Only the first "chat" row is touched. With no chat row, or a count already shown (3
        // arriving while the row shows 3), it returns before any redraw.
        val index = items.indexOfFirst { it.type == "chat" }
        if (index == -1 || items[index].count == count) return
        // A new list with a copied row is built, so the other fields stay as they were and only
        // that one position is redrawn.
        items = items.toMutableList().also { it[index] = it[index].copy(count = count) }
        notifyItemChanged(index)
    }

    /**
     * Only the exact kind "text" is a heading; any other value, even an unknown one, becomes a
     * tappable row.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].type == "text") TEXT_TYPE else ITEM_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportItemTextHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TEXT_TYPE) {
            SupportItemTextHolder(inflater.inflate(R_2.layout.auth_item_support_text, parent, false))
        } else {
            SupportItemHolder(inflater.inflate(R_2.layout.auth_item_support, parent, false), listener)
        }
    }

    override fun onBindViewHolder(holder: SupportItemTextHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    companion object {
        private const val TEXT_TYPE = 0
        private const val ITEM_TYPE = 1
    }
}
