/*
 * Creates a TaskCommentHolder from item_task_comment for every row and gives each holder the same
 * scrollBack callback, which a comment calls with its adapter position when it is collapsed.
 */
package com.elberex.tasks.screens.history_task_detalization.adapter

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.tasks.R

class TaskCommentsAdapter(
    private val scrollBack: (Int) -> Unit
) : ComponentAdapter() {
    /**
     * The type argument is not used, so every row of this adapter gets the same layout and holder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return TaskCommentHolder(
            view = inflateView(
                parent = parent,
                layout = R.layout.item_task_comment
            ),
            scrollBack = scrollBack
        )
    }
}
