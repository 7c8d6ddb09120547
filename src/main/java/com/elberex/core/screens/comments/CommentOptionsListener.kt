package com.elberex.core.screens.comments

/**
 * The actions of a comment's long-press menu; they act on the comment selected just before.
 */
interface CommentOptionsListener {
    fun onClickReply()
    fun onClickCopy()
    fun onComplainClick(commentId: Int)
}
