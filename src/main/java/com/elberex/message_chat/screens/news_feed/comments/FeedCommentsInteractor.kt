/*
 * Loads feed comments page by page and maps each one into a ComponentData for the comments screen,
 * tagging the current user's own comments. It keeps the server's total and the change in that
 * total across loads, and uses both to turn the caller's offset into a page number. Sending a
 * comment resets both values, so the next load acts as a first load.
 */
package com.elberex.message_chat.screens.news_feed.comments

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.screens.comments.CommentsInteractor
import com.elberex.core.services.CodeException
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.core.services.time.TimeHandler
import com.elberex.message_chat.screens.news_feed.NewsFeedApiService
import com.elberex.message_chat.screens.news_feed.data.Comment
import com.elberex.message_chat.screens.news_feed.data.CommentBody
import kotlin.math.ceil

class FeedCommentsInteractor : CommentsInteractor() {

    /**
     * Total from the latest response; 0 means nothing has loaded since construction or since the
     * last send.
     */
    private var totalCount: Int = 0
    /**
     * Running sum of the change in the server total since the first load after a reset.
     */
    private var totalCountDiff = 0

    private val apiService =
        BaseApp.getApplication().assembly.getInstance(NewsFeedApiService::class.java)
    private val iconProvider =
        BaseApp.getApplication().assembly.getInstance(UserIconProvider::class.java)
    private val timeHandler =
        BaseApp.getApplication().assembly.getInstance(TimeHandler::class.java)
    private val userId =
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).user.id

    override suspend fun getComments(
        contentType: String?,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): Pair<List<ComponentData>, PaginationOffsetDto> {
        // This is the count left before the offset, measured in pages. With a total of 45, offset
        // 10 and diff 0, it gives 35 / 20 = 1.75, which ceil turns into page 2. A first load with
        // no offset gives 0 / 20, so page 0.
        val rawOffset = (totalCount - (offset ?: 0) - totalCountDiff).toDouble() / pageLimit
        val page = ceil(rawOffset).toInt()
        val apiResponse = apiService.getCommentsPage(id, page, pageLimit)
        apiResponse.error?.let { throw CodeException(code = it.code) }
        // The old total is kept for the diff: a previous 45 and a new 47 add 2, which later page
        // calculations subtract.
        val previousTotalCount = totalCount
        totalCount = apiResponse.success.meta.totalCount
        // Accumulate how much the total changed since the previous load; nothing on the first load
        totalCountDiff += totalCount - (previousTotalCount.takeIf { it > 0 } ?: totalCount)
        // Offset reported back to the caller: with a total of 45 and rawOffset 1.75, the result is
        // 45 - 35 = 10.
        val newOffset = totalCount - (rawOffset * pageLimit).toInt()
        // Comments on each page are reversed before mapping, and a missing success body yields an
        // empty list.
        val response = (apiResponse.success?.comments?.reversed() ?: emptyList()).map {
            ComponentData {
                +IdComponent(it.id)
                +TimestampComponent(it.createdAt)
                +ParentIdComponent(it.owner.id)
                +ImageErrorComponent(iconProvider.userCircleStub)
                +TitleComponent(it.owner.name)
                it.owner.avatar?.getAnySizeUrl(Image.Size.SMALL)?.let { url ->
                    +ImageComponent(
                        Image(url)
                    )
                }
                +DescriptionComponent(it.body.message)
                +StringDateComponent(timeHandler.getFormattedTime(it.createdAt))
                // userId is read once, when this interactor is created.
                if (it.owner.id == userId) {
                    +TypeStringComponent("self")
                } else {
                    +TypeStringComponent("other")
                }
            }
        }
        return response to PaginationOffsetDto(
            apiResponse.success?.meta?.perPage ?: 0,
            newOffset,
            apiResponse.success?.meta?.totalCount ?: 0
        )
    }

    override suspend fun sendComment(
        contentType: String?,
        id: Int,
        parentId: Int?,
        message: String
    ): BaseElberexBean<Comment, Any> {
        // Clearing both counters makes the next getComments request page 0 and start the diff
        // afresh.
        totalCountDiff = 0
        totalCount = 0
        return apiService.sendComment(id, CommentBody(message))
    }

    /**
     * No request is made here; the call returns Unit.
     */
    override suspend fun sendIsNew(contentType: String?, id: Int, newIdsToSend: List<Int>) =
        Unit

    companion object {
        const val pageLimit = 20
    }
}
