package com.elberex.events.screens.details.adapters.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the event details; shows nothing unless a subclass binds its item. */
open class ItemCommonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    open fun onBind(item: Any) {}
}
