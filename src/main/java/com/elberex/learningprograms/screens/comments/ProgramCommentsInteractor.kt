/*
 * Turns learning-program and track comment responses from the API into ComponentData rows for the
 * shared comments screen, and posts new comments and read marks. Each of the three overrides first
 * maps the screen's content type to the API's name and then calls LearningProgramsApiService. The
 * two calls whose errors are checked throw CodeException when the response carries an error code.
 * Dependencies and the current user id are resolved lazily from the application assembly on first
 * use, so the assembly must be ready before any method runs.
 */
package com.elberex.learningprograms.screens.comments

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
import com.elberex.core.getModuleConfiguration
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.screens.comments.CommentsInteractor
import com.elberex.core.screens.comments.MessagesStringProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.PaginationOffsetDto
import com.elberex.core.services.time.TimeHandler
import com.elberex.learningprograms.data.db.providers.LearningProgramsProvider
import com.elberex.learningprograms.services.LearningProgramsApiService
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository

class ProgramCommentsInteractor : CommentsInteractor() {

    private val apiService: LearningProgramsApiService by lazy {
        BaseApp.getApplication().assembly.getInstance(
            LearningProgramsApiService::class.java
        )
    }

    private val programProvider: LearningProgramsProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(
            LearningProgramsProvider::class.java
        )
    }

    private val compoundRepository: LearningProgramCompoundRepository by lazy {
        BaseApp.getApplication().assembly.getInstance(SupportServicesStore::class.java)
            .getRepository(getModuleConfiguration().getId()) as LearningProgramCompoundRepository
    }

    private val timeHandler: TimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(TimeHandler::class.java)
    }

    private val stringProvider: MessagesStringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(MessagesStringProvider::class.java)
    }

    private val iconProvider: UserIconProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(UserIconProvider::class.java)
    }

    /**
     * Read once on first use; a later change of the stored user is not seen by this instance.
     */
    private val userId: Int by lazy {
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
            .user.id
    }

    override suspend fun getComments(
        contentType: String?,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): Pair<List<ComponentData>, PaginationOffsetDto> {
        // Only "learning_programs" and "trajectory" are renamed; any other value passes through
        // unchanged, and null becomes an empty string. The same mapping is repeated in sendComment
        // and sendIsNew, so all three must change together.
        val mappedContentType = when (contentType) {
            "learning_programs" -> "learning_program"
            "trajectory" -> "learning_track"
            else -> contentType.orEmpty()
        }
        val dto = apiService.getProgramComments(
            mappedContentType,
            id,
            offset,
            commentId
        )
        // An error code wins: it is thrown even if success data is present as well.
        dto.error?.code?.let {
            throw CodeException(it)
        }
        // A missing success block or comment list yields an empty page rather than an error.
        val items: List<ComponentData> = dto.success?.comments?.map { item ->
            ComponentData {
                +IdComponent(item.id)
                +TimestampComponent(item.sendTime ?: 0L)
                item.user?.let { userDto ->
                    val parentId = item.user?.id ?: 0
                    +ParentIdComponent(parentId)
                    // Admins fall back to the admin stub icon and a generic admin title. Other
                    // users fall back to the user stub icon and a deleted-user title when the name
                    // is missing.
                    if (userDto.type == "admin") {
                        userDto.avatar?.let { +ImageComponent(Image(it)) }
                        +ImageErrorComponent(iconProvider.adminCircleStub)
                        if (userDto.name != null) {
                            userDto.name?. let {
                                +TitleComponent(it)
                            }
                        } else {
                            +TitleComponent(stringProvider.getAdminString())
                        }
                    } else {
                        +ImageErrorComponent(iconProvider.userCircleStub)
                        +TitleComponent(userDto.name ?: stringProvider.getUserDeletedString())
                        userDto.avatar?.let {
                            +ImageComponent(Image(it))
                        }
                    }
                }
                item.text?.let { +DescriptionComponent(it) }
                item.sendTime?.let { +StringDateComponent(timeHandler.getFormattedTime(it)) }
                // Only the value 1 marks a comment as new; 0 or any other number adds nothing.
                item.isNew?.let {
                    if (it == 1) {
                        +IsNewComponent
                    }
                }
                // A comment with no user has a null id, which never equals userId, so it is shown
                // as "other".
                if (item.user?.id == userId) {
                    +TypeStringComponent("self")
                } else {
                    +TypeStringComponent("other")
                }
                val parent = item.parentComment
                parent?.let {
                    val isDeletedMessge: Boolean
                    // A parent with no username counts as deleted unless its type is "admin". For
                    // example, username null with type "admin" gives the admin title and no
                    // IsParentDeletedComponent.
                    isDeletedMessge = (it.username == null &&
                            it.type != "admin")
                    val isAdminMessage = (it.type == "admin")
                    val userName = it.username ?: if (isAdminMessage) {
                        stringProvider.getAdminString()
                    } else {
                        stringProvider.getUserDeletedString()
                    }
                    +ParentDataComponent(userName, parent.id)
                    +ParentDescriptionComponent(
                        it.text ?: stringProvider.getMessageDeletedString()
                    )
                    if (isDeletedMessge) {
                        +IsParentDeletedComponent
                    }
                }
            }
        } ?: emptyList()
        // Without pagination meta the page is reported as all zeros.
        return items to (dto.success?.meta?.pagination ?: PaginationOffsetDto(0, 0, 0))
    }

    override suspend fun sendComment(
        contentType: String?,
        id: Int,
        parentId: Int?,
        message: String
    ): BaseElberexBean<Int, Any> {
        val mappedContentType = when (contentType) {
            "learning_programs" -> "learning_program"
            "trajectory" -> "learning_track"
            else -> contentType.orEmpty()
        }
        // -1 is the screen's marker for a top-level comment and is sent as no parent; any other
        // value, null included, passes through.
        val newCommentId = if (parentId == -1) null else parentId
        val result = apiService.sendProgramComment(
            mappedContentType,
            id,
            newCommentId,
            message
        )

        result.error?.code?.let {
            // The error log is expected to be a map with a "text" entry. If it is not a map or
            // lacks that key, the message becomes the string "null".
            val log = result.error?.log as? Map<String, Any>?
            val text = log?.get("text")
            throw CodeException(it, text.toString())
        }

        return result
    }

    override suspend fun sendIsNew(contentType: String?, id: Int, newIdsToSend: List<Int>) {
        val mappedContentType = when (contentType) {
            "learning_programs" -> "learning_program"
            "trajectory" -> "learning_track"
            else -> contentType.orEmpty()
        }
        // Unlike the other two calls, this response is not checked for an error code.
        apiService.sendProgramCommentsIsNew(
            mappedContentType,
            id,
            newIdsToSend
        )
        // After marking, the locally stored program gets updatedAt 0 and is saved back. Nothing
        // happens if the program is not stored.
        programProvider.getProgramParams(id)?.let {
            it.updatedAt = 0
            programProvider.addObject(it)
        }
    }
}
