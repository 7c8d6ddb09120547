package com.elberex.core.screens.comments

import com.elberex.core.data.ComponentData
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.screens.types.base.interactor.Interactor

/**
 * Loads and sends the comments of one kind of content; each kind (messages, feed, discover,
 * programs) has its own server calls.
 */
abstract class CommentsInteractor : Interactor() {

    /**
     * A page of comments from [offset] on, or the page around [commentId], as rows, with the
     * paging data.
     */
    abstract suspend fun getComments(
        contentType: String?,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): Pair<List<ComponentData>, PaginationOffsetDto>

    /** Sends a comment, an answer to [parentId] (-1 for none); the result holds the new id. */
    abstract suspend fun sendComment(
        contentType: String?,
        id: Int,
        parentId: Int?,
        message: String
    ): BaseElberexBean<*, Any>

    /** Marks the comments read on the server. */
    abstract suspend fun sendIsNew(contentType: String?, id: Int, newIdsToSend: List<Int>)
}
