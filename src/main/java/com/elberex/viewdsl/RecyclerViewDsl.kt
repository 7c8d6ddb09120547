package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.viewdsl.views.ViewDsl

/** A list, looked up as R.id.list; its holder gives it the layout manager. */
class RecyclerViewDsl : ViewDsl() {
    init {
        id = R.id.list
    }

    override fun build(parent: ViewGroup): View = RecyclerView(parent.context)
}
