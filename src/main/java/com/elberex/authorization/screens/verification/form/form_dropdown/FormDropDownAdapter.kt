/*
 * Shows a list of drop-down options, with a title on each row and a check mark on selected ones.
 * setData replaces the whole list and redraws it. Each view holder keeps the item it last bound,
 * so a row click passes that item to the click listener. Binding the last row calls the optional
 * scroll listener so the caller can load more.
 */
package com.elberex.authorization.screens.verification.form.form_dropdown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.data.models.FormDropDownItemModel
import com.elberex.core.R_2
import com.elberex.core.gone
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.visible

class FormDropDownAdapter(
    private val clickListener: OnItemClickListener,
    private val nextPageListener: OnDownScrollListener? = null
) : RecyclerView.Adapter<FormDropDownAdapter.ItemViewHolder>() {

    private val data = mutableListOf<FormDropDownItemModel>()

    /**
     * The given list is copied, so later changes to the caller's list are not shown until setData
     * is called again.
     */
    fun setData(data: List<FormDropDownItemModel>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_form_value_clickable, parent, false)
        return ItemViewHolder(view, clickListener)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(data[position])
        // This fires every time the last position is bound, including rebinds after scrolling
        // back, so the listener may get repeated calls.
        if (position == itemCount - 1) nextPageListener?.onScrollIsDown()
    }

    class ItemViewHolder(view: View, clickListener: OnItemClickListener) :
        RecyclerView.ViewHolder(view) {

        /**
         * Stays null until the first bind, so a click before then is ignored.
         */
        private var actualData: FormDropDownItemModel? = null

        /**
         * Looked up once on first use and then cached for the life of this holder.
         */
        private val title by lazy { view.findViewById<TextView>(R_2.id.title) }
        private val chekIcon by lazy { view.findViewById<View>(R_2.id.check) }

        init {
            itemView.setOnClickListener {
                actualData?.let { clickListener.onItemClick(it) }
            }
        }

        fun bind(item: FormDropDownItemModel) {
            actualData = item
            // Sets the row's selected state alongside the check icon so that selector backgrounds
            // match the item's isSelected value.
            itemView.isSelected = item.isSelected
            title.text = item.title
            if (item.isSelected) visible(chekIcon)
            else gone(chekIcon)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: FormDropDownItemModel)
    }
}
