package com.elberex.myteam.screens.materials_tab.task_details

/**
 * What the rows of a task answer under review ask of their screen: keep a collapsed comment in
 * view, and remove one of the manager's comments.
 */
interface TaskReviewClickListener {
    fun onCollapseComment(position: Int)

    fun onRemoveComment(answerId: Int, commentId: Int)
}
