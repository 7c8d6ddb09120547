/*
 * Turns each longread item into one header row, picking the row kind from the components the item
 * carries. getItemViewType classifies the item, and onCreateViewHolder inflates the matching
 * holder. Button rows get the constructor's listener so their taps reach the owner. Items with
 * neither a tag nor a button get an empty holder.
 */
package com.elberex.learningprograms.screens.longread

import android.view.View
import android.view.ViewGroup
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TagComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.learning_programs.R
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class LongreadAdapter(private val listener: OnComponentClickListener) : ComponentAdapter() {
    init {
        setHasStableIds(true)
    }

    /**
     * The id is the view type number, so a title row reports 1, a button row 2 and an empty row
     * -1.
     */
    override fun getItemId(position: Int): Long {
        return getItemViewType(position).toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>?): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return when (type) {
            TYPE_TITLE -> LongreadTitleHolder(inflateView(parent, R.layout.item_longread_title))
            TYPE_BUTTON -> LongreadButtonHolder(
                inflateView(parent, R.layout.item_longread_button),
                listener
            )
            else -> EmptyComponentHolder(View(parent.context))
        }
    }

    override fun getItemViewType(position: Int): Int {
        val component = getItems()[position]
        // Order decides the type: an item with both a TagComponent and a ButtonComponent becomes a
        // title row. mapPages gives every page both when there are two or more pages. With one
        // page there is no tag, so that page becomes a button row.
        val tagComponent = component.data[TagComponent::class.java]
        return when {
            tagComponent is TagComponent -> TYPE_TITLE
            component.data[ButtonComponent::class.java] is ButtonComponent -> TYPE_BUTTON
            else -> TYPE_EMPTY
        }
    }

    companion object {
        private const val TYPE_EMPTY = -1
        private const val TYPE_TITLE = 1
        private const val TYPE_BUTTON = 2
    }
}
