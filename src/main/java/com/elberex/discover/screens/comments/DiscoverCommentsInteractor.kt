/*
 * Turns a content item's comments from the remote service into component bundles for a shared
 * comments screen, and sends replies and read marks back. getComments fetches one page and throws
 * a CodeException when the response carries an error. Otherwise it maps each comment to components
 * for author, text, time, own-or-other type and quoted parent, and returns them with the page's
 * pagination. Services and the current user's id come from the app assembly when the interactor is
 * constructed.
 */
package com.elberex.discover.screens.comments

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsParentDeletedComponent
import com.elberex.core.data.ParentDataComponent
import com.elberex.core.data.ParentDescriptionComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.screens.comments.CommentsInteractor
import com.elberex.core.screens.comments.MessagesStringProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.core.services.time.TimeHandler
import com.elberex.discover.services.DiscoverRetrofitService

/**
 * SELF_COMMENT_TYPE and the literal "other" are the two type strings each comment receives in
 * getComments.
 */
private const val SELF_COMMENT_TYPE = "self"
private const val ADMIN_USER = "admin"
private const val ERROR_LOG_FIELD = "text"

class DiscoverCommentsInteractor : CommentsInteractor() {
    private val apiService = BaseApp.getApplication().assembly.getInstance(
        DiscoverRetrofitService::class.java
    )
    private val timeHandler = BaseApp.getApplication().assembly.getInstance(
        TimeHandler::class.java
    )
    /**
     * The user id is read once at construction, so a later change of user does not affect the
     * self/other tagging.
     */
    private val userId = BaseApp.getApplication().assembly.getInstance(
        UserStorage::class.java
    ).user.id
    private val stringProvider = BaseApp.getApplication().assembly.getInstance(
        MessagesStringProvider::class.java
    )
    private val iconProvider = BaseApp.getApplication().assembly.getInstance(
        UserIconProvider::class.java
    )

    override suspend fun getComments(
        contentType: String?,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): Pair<List<ComponentData>, PaginationOffsetDto> {
        // contentType is not used; only the content id, offset and comment id reach the service.
        val response = apiService.getMessageComments(id, offset, commentId)
        if (response.error != null) throw CodeException(response.error!!.code)
        val comments =
            response.success?.comments?.map { model ->
                ComponentData {
                    IdComponent(model.id).unaryPlus()
                    // A missing send time gives timestamp 0 here, while the formatted date below
                    // is added only when a time is present.
                    TimestampComponent(model.sendTime ?: 0L).unaryPlus()
                    model.user?.let { user ->
                        ParentIdComponent(model.user?.id ?: 0).unaryPlus()
                        // Admin authors fall back to the admin stub image and, when nameless, the
                        // admin label. Other authors use the user stub and, when nameless, the
                        // deleted-user label.
                        if (user.type == ADMIN_USER) {
                            user.avatar?.let { avatar ->
                                ImageComponent(Image(avatar)).unaryPlus()
                            }
                            ImageErrorComponent(iconProvider.getAdminCircleStub()).unaryPlus()
                            if (user.name != null) {
                                user.name?.let { TitleComponent(it).unaryPlus() }
                            } else {
                                TitleComponent(stringProvider.getAdminString()).unaryPlus()
                            }
                        } else {
                            ImageErrorComponent(iconProvider.getUserCircleStub()).unaryPlus()
                            TitleComponent(user.name ?: stringProvider.getUserDeletedString()).unaryPlus()
                            user.avatar?.let { avatar ->
                                ImageComponent(Image(avatar)).unaryPlus()
                            }
                        }
                    }

                    model.text?.let { DescriptionComponent(it).unaryPlus() }
                    model.sendTime?.toLong()?.let { time ->
                        StringDateComponent(timeHandler.getFormattedTime(time)).unaryPlus()
                    }
                    if (model.isNew == 1) IsNewComponent.unaryPlus()
                    // Only a user id equal to the current user's id gives the self type; every
                    // other case gets "other".
                    if (model.user?.id == userId) {
                        TypeStringComponent(SELF_COMMENT_TYPE).unaryPlus()
                    } else {
                        TypeStringComponent("other").unaryPlus()
                    }
                    // A parent by an admin with no username shows the admin label and is not
                    // flagged deleted. A non-admin parent with no username shows the deleted-user
                    // label and gets IsParentDeletedComponent. Missing parent text shows the
                    // deleted-message label.
                    model.parentComment?.let { answer ->
                        val isAdmin = answer.type == ADMIN_USER
                        val isDeleted = answer.username == null && !isAdmin
                        val username = answer.username
                            ?: if (isAdmin) stringProvider.getAdminString()
                            else stringProvider.getUserDeletedString()
                        ParentDataComponent(username, answer.id).unaryPlus()
                        ParentDescriptionComponent(
                            answer.text ?: stringProvider.getMessageDeletedString()
                        ).unaryPlus()
                        if (isDeleted) IsParentDeletedComponent.unaryPlus()
                    }
                }
            }.orEmpty()
        // When the success body or its meta is absent, pagination falls back to all zeros and the
        // list is empty.
        return comments to (response.success?.meta?.pagination ?: PaginationOffsetDto(0, 0, 0))
    }

    override suspend fun sendComment(
        contentType: String?,
        id: Int,
        parentId: Int?,
        message: String
    ): BaseElberexBean<Int, Any> {
        // -1 stands for "no parent comment"
        val answerToId = if (parentId == -1) null else parentId
        val response = apiService.sendComment(id, answerToId, message)
        // The message is the log's text entry turned to a string; a non-map log or a missing key
        // gives the string "null".
        if (response.error != null) throw CodeException(
            response.error!!.code,
            (response.error!!.log as? Map<*, *>)?.get(ERROR_LOG_FIELD).toString()
        )
        return response
    }

    /**
     * The response is not checked here, so a failure is not raised to the caller.
     */
    override suspend fun sendIsNew(contentType: String?, id: Int, newIdsToSend: List<Int>) {
        apiService.sendIsNewComments(id, newIdsToSend)
    }
}
