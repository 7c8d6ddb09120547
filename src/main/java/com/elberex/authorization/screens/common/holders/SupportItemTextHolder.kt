/*
 * Minimal row holder for the support list that shows only the item's title; subclasses reuse its
 * title view and override bind to fill in more fields.
 */
package com.elberex.authorization.screens.common.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.SupportItemModel

open class SupportItemTextHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R_2.id.text)

    open fun bind(actualData: SupportItemModel) {
        title.text = actualData.title
    }
}
