/*
 * Binds a text field of a sent answer and its comments. It also holds bindComments, which the file
 * holder uses too; comment taps report action_scroll_back with the holder's current data.
 */
package com.elberex.tasks.screens.history_task_detalization.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.CommentsListComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.tasks.R

/**
 * Holder for a text field of a sent answer: its name, the value sent and the reviewer comments.
 */
internal class FieldInputValueHolder(
    view: View,
    componentClickListener: OnComponentClickListener
) : ComponentHolder(view) {

    private val title: TextView = view.findViewById(R.id.item_title)
    private val value: TextView = view.findViewById(R.id.value)
    private val commentsList: RecyclerView = view.findViewById(R.id.comments_list)
    private val commentsAdapter = TaskCommentsAdapter {
        componentClickListener.onComponentClick(actualData, "action_scroll_back")
    }

    /**
     * The comments list gets its own vertical layout manager and adapter once for each holder.
     */
    init {
        commentsList.layoutManager = LinearLayoutManager(view.context)
        commentsList.adapter = commentsAdapter
    }

    override fun refreshState(actualData: ComponentData) {
        title.text = actualData[TitleComponent::class.java]?.title
        // A missing value shows as empty text, which clears what a reused holder showed before.
        value.text = actualData[DescriptionComponent::class.java]?.description.orEmpty()
        bindComments(actualData, commentsList, commentsAdapter)
    }
}

/** Shows the reviewer comments of a field, or hides the list when it has none. */
internal fun bindComments(actualData: ComponentData, commentsList: RecyclerView, adapter: TaskCommentsAdapter) {
    // Only a missing comments component hides the list; a component with an empty list stays
    // visible with no rows.
    val comments = actualData[CommentsListComponent::class.java]?.items
    if (comments != null) {
        commentsList.visible()
        adapter.setItems(comments)
    } else {
        commentsList.gone()
        // Clearing the items keeps a reused holder from showing the comments of the item it was
        // bound to before.
        adapter.setItems(emptyList())
    }
}
