/*
 * Turns message comments from the API into ComponentData lists for a comments screen, posts new
 * comments and marks comments as read. getComments calls the service and throws CodeException on
 * an error. It then maps each comment to components for its sender, avatar with a stub fallback,
 * text, time, ownership and quoted parent, and returns them with the pagination data. sendComment
 * and sendIsNew forward to the same service. All dependencies and the current user id are resolved
 * once per instance from the application assembly.
 */
package com.elberex.message_chat.screens.messages.comments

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
import com.elberex.message_chat.service.admin_channel.MessagesApiService

class MessagesCommentsInteractor : CommentsInteractor() {

    private val apiService = BaseApp.application.assembly.getInstance(MessagesApiService::class.java)
    private val timeHandler = BaseApp.application.assembly.getInstance(TimeHandler::class.java)
    /**
     * Read once when the interactor is created, so every comment in its lifetime is compared
     * against the user held at that moment.
     */
    private val userId = BaseApp.application.assembly.getInstance(UserStorage::class.java).getUser().id

    private val stringProvider = BaseApp.application.assembly.getInstance(MessagesStringProvider::class.java)
    private val iconProvider = BaseApp.application.assembly.getInstance(UserIconProvider::class.java)

    override suspend fun getComments(contentType: String?, id: Int, offset: Int?, commentId: Int?): Pair<List<ComponentData>, PaginationOffsetDto> {
        val response = apiService.getMessageComments(id, offset, commentId)
        val error = response.error
        // An error response stops the call here, so no partial list is ever returned.
        if (error != null) {
            throw CodeException(error.code)
        }

        // A missing success body or comment list yields an empty list rather than an exception.
        val data = (response.success?.comments ?: emptyList()).map {
            ComponentData {

                val componentId = it.id
                +IdComponent(componentId)

                // A missing send time is stored as timestamp 0, while the StringDateComponent
                // below is simply skipped.
                val timestamp = it.sendTime ?: 0L
                +TimestampComponent(timestamp)
                // Comments without a user get no sender id, avatar, stub image or title.
                if (it.user != null) {
                    val componentParentId = it.user?.id ?: 0
                    +ParentIdComponent(componentParentId)
                    // For admins the stub image is always added as the fallback, and the avatar
                    // only when a URL exists. A missing name falls back to the generic admin
                    // title.
                    if (it.user?.type == "admin") {
                        it.user?.avatar?.let { url ->
                            val appImage = Image(url)
                            +ImageComponent(appImage)
                        }
                        val imageError = iconProvider.getAdminCircleStub()
                        +ImageErrorComponent(imageError)
                        if (it.user?.name != null) {
                            it.user?.name?.let { name ->
                                +TitleComponent(name)
                            }
                        } else {
                            +TitleComponent(stringProvider.getAdminString())
                        }

                    } else {
                        val imageErrorUser = iconProvider.getUserCircleStub()
                        +ImageErrorComponent(imageErrorUser)
                        // A non-admin sender with a null name is shown with the deleted-user text.
                        val title = it.user?.name ?: stringProvider.getUserDeletedString()
                        +TitleComponent(title)
                        it.user?.avatar?.let { url ->
                            val appImage = Image(url)
                            +ImageComponent(appImage)
                        }
                    }
                }
                it.text?.let {
                    +DescriptionComponent(it)
                }
                it.sendTime?.let {
                    val dateString = timeHandler.getFormattedTime(it.toLong())
                    +StringDateComponent(dateString)
                }
                if (it.isNew == 1) {
                    +IsNewComponent
                }
                if (it.user?.id == userId)
                    +TypeStringComponent("self")
                else
                    +TypeStringComponent("other")

                if (it.parentComment != null) {
                    val parentIsAdmin = it.parentComment?.type == "admin"
                    // A parent counts as deleted only when it has no username and is not an admin.
                    // For example, an admin parent with a null username shows the admin text and
                    // gets no deleted flag.
                    val parentDeleted = it.parentComment?.username == null && !parentIsAdmin
                    val parentUsername = it.parentComment?.username ?: if (parentIsAdmin) stringProvider.getAdminString() else stringProvider.getUserDeletedString()
                    +ParentDataComponent(parentUsername, it.parentComment?.id ?: -1)
                    // A parent with null text is shown with the deleted-message text.
                    val parentText = it.parentComment?.text ?: stringProvider.getMessageDeletedString()
                    +ParentDescriptionComponent(parentText)
                    if (parentDeleted) {
                        +IsParentDeletedComponent
                    }
                }
            }

        }

        // With no pagination meta, a PaginationOffsetDto of all zeros is returned.
        val pagination = response.success?.meta?.pagination ?: PaginationOffsetDto(0, 0, 0)
        return data to pagination
    }
    override suspend fun sendComment(contentType: String?, id: Int, parentId: Int?, message: String): BaseElberexBean<Int, Any> {
        // A parentId of -1 means no reply target, so the service receives null.
        val response = apiService.sendComment(id, if (parentId == -1) null else parentId, message)
        // Only errors whose log is a map containing a "text" key throw, carrying that text. Any
        // other error is returned to the caller inside the response.
        response.error?.let { base ->
            val message = base.log as? Map<*, *>
            message?.let {
                if (it.containsKey("text")) {
                    throw CodeException(base.code, it["text"].toString())
                }
            }
        }
        return response
    }

    override suspend fun sendIsNew(contentType: String?, id: Int, newIdsToSend: List<Int>) {
        // The service result is not checked, so errors here are not surfaced to the caller.
        apiService.sendIsNewComments(id, newIdsToSend)
    }
}
