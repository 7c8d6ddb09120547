/*
 * Runs the comments screen. The view's paging asks for pages through onLoadOffset: offset 0
 * replaces the rows, and any other offset appends to them. The presenter keeps its own copy of the
 * loaded rows in items. Before the rows are shown, it hides comments the user has complained about
 * and marks the first of each run of one author's comments. A long press stores the selected
 * comment, which the menu actions then use. parentCommentPosition holds the id of the comment
 * being answered and goes with the next send. All work runs in coroutines on the main thread,
 * which destroy() cancels.
 */
package com.elberex.core.screens.comments

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsHeaderComponent
import com.elberex.core.data.IsHidedComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ParentDataComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.components.OnSelectedCommentListener
import com.elberex.core.services.CodeException
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestOffsetListener
import com.elberex.core.services.ScrollOffsetPagination
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.routing.RouterWrapper
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The comments of a piece of content: pages of comments, sending a comment or an answer,
 * marking new comments read, copying and complaining about a comment.
 */
open class CommentsPresenter @Inject constructor() :
    ListPresenter<RouterWrapper, CommentsView, CommentsInteractor, CommentsArguments>(),
    OnRequestOffsetListener,
    OnComponentClickListener,
    OnSelectedCommentListener,
    CommentOptionsListener,
    CoroutineScope {

    /**
     * The main dispatcher lets results go straight to the view. The SupervisorJob keeps one failed
     * launch from cancelling the others.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    /** The actions of a comment's long-press menu. */
    open val availableOptions: Array<String> = arrayOf("replay", "copy", "warn")

    /** The id of the comment being answered, -1 for none. */
    var parentCommentPosition: Int = NO_PARENT
        /**
         * Changed only by reply, a successful send and cancelAnswer.
         */
        private set

    /**
     * Set on long press and read by the menu actions; it is not cleared afterwards.
     */
    private var selectedComment: ComponentData? = null
    /**
     * Kept only in memory for this presenter; it is applied to pages as they are loaded.
     */
    private val complainedIds = mutableSetOf<Int>()
    /**
     * Every row loaded so far, used to find new ids and to mark authors.
     */
    private var items = listOf<ComponentData>()

    override fun viewCreated() {
        super.viewCreated()
        view.resetPage()
    }

    override fun onRefresh() {
        super.onRefresh()
        view.resetPage()
    }

    override fun onLoadOffset(offset: Int, onLoadCallback: OnLoadPageFinishCallback) {
        launch {
            try {
                val (page, pagination) = interactor.getComments(
                    arguments.screenCode,
                    arguments.activityId,
                    offset,
                    if (offset == 0) arguments.commentId else null
                )
                // Complained comments are hidden before the rows reach the view.
                validateComplainContent(page)
                if (offset == 0) {
                    items = page
                    // Authors are marked over the whole list, so the first row of an appended page
                    // is compared with the last row of the page before.
                    markAuthors(items)
                    view.setItems(page)
                } else {
                    items = items + page
                    markAuthors(items)
                    view.addBottomItems(page)
                }
                view.setCommentsCount(pagination.totalCount)
                // Paging ends when a page is empty or the rows reach the total. Offset 40 with 20
                // rows and a total of 55 gives 60 ≥ 55, so it ends. Offset 20 with 20 rows gives
                // 40, so it goes on.
                onLoadCallback.onLoadPageFinished(page.isEmpty() || offset + page.size >= pagination.totalCount)
            } catch (e: CodeException) {
                onLoadCallback.onLoadPageError()
                view.showCodeError(e.code, e.message)
            } catch (e: Exception) {
                onLoadCallback.onLoadPageError()
                view.showNetworkError()
            } finally {
                // The progress fades on success and on both kinds of error.
                view.fadeOutProgress()
            }
        }
    }

    /** The first rows are on screen: show the newest and mark the new ones read. */
    fun onItemsInsered() {
        view.fastScrollDown()
        // New ids are gathered from all rows loaded so far, not just the latest page.
        val newIds = items.filter { it.data[IsNewComponent::class.java] != null }
            .mapNotNull { (it.data[IdComponent::class.java] as? IdComponent)?.id }
        if (newIds.isNotEmpty()) {
            launch {
                try {
                    // A failure is only printed, and the ids are not sent again.
                    interactor.sendIsNew(arguments.screenCode, arguments.activityId, newIds)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun onSendClick(text: String) {
        // Blank text is dropped before the input is locked.
        if (text.isBlank()) return
        view.lockInput()
        launch {
            try {
                // NO_PARENT (-1) sends a top-level comment.
                interactor.sendComment(arguments.screenCode, arguments.activityId, parentCommentPosition, text)
                // The answer target is cleared only after a successful send, so a failed send
                // keeps the reply open.
                parentCommentPosition = NO_PARENT
                view.clearInput()
                view.resetPage()
                view.smoothScrollDown()
            } catch (e: CodeException) {
                view.showCodeError(e.code, e.message)
            } catch (e: Exception) {
                view.showNetworkError()
            } finally {
                // The input is unlocked whether the send worked or not.
                view.unlockInput()
            }
        }
    }

    fun cancelAnswer() {
        parentCommentPosition = NO_PARENT
    }

    fun scrollDown() {
        view.smoothScrollDown()
    }

    override fun onCommentSelected(item: ComponentData) {
        selectedComment = item
    }

    /** The quoted comment of an answer was tapped: the list scrolls to it. */
    override fun onAnswerClick(item: ComponentData) {
        (item.data[ParentDataComponent::class.java] as? ParentDataComponent)?.parentId?.let {
            view.smoothScrollToItemWithId(it)
        }
    }

    override fun onClickReply() {
        // Does nothing without a selected comment or when that comment has no id.
        val comment = selectedComment ?: return
        val id = (comment.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        // Despite its name, the field holds the comment's id, not a list position.
        parentCommentPosition = id
        view.showAnswerField(
            (comment.data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty(),
            (comment.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description.orEmpty()
        )
        view.startInput()
    }

    override fun onClickCopy() {
        // Empty or missing text is not copied.
        val text = (selectedComment?.data?.get(DescriptionComponent::class.java) as? DescriptionComponent)?.description
        if (!text.isNullOrEmpty()) view.copyCommentText(text)
    }

    override fun onComplainClick(commentId: Int) {
        // The complaint names its target as a "comment" together with the screen's content kind
        // and id.
        view.showComplainDialog(arguments.screenCode, arguments.activityId, "comment", commentId)
    }

    /** A complaint about the comment was sent: it is hidden from now on. */
    fun complainContent(contentId: Int) {
        // Only pages loaded after this are affected; the rows already shown are left as they are.
        complainedIds.add(contentId)
    }

    /** Hides the comments the user has complained about. */
    fun validateComplainContent(items: List<ComponentData>) {
        items.forEach { item ->
            val id = (item.data[IdComponent::class.java] as? IdComponent)?.id
            // A row already marked hidden is skipped, so the component is not added twice.
            if (id != null && id in complainedIds && item.data[IsHidedComponent::class.java] == null) {
                item += IsHidedComponent
            }
        }
    }

    /** The first of one author's consecutive comments shows the author's name and picture. */
    private fun markAuthors(items: List<ComponentData>) {
        items.forEachIndexed { index, item ->
            val author = (item.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id ?: return@forEachIndexed
            if (index == 0 || (items[index - 1].data[ParentIdComponent::class.java] as? ParentIdComponent)?.id != author) {
                item += IsHeaderComponent
            }
        }
    }

    /** Loads the page that holds comment [parentId] and scrolls to it. */
    fun getCommentsByParentId(parentId: Int, pagination: ScrollOffsetPagination) {
        launch {
            try {
                // Asked by comment id, with no offset.
                val (page, pagination2) = interactor.getComments(arguments.screenCode, arguments.activityId, null, parentId)
                validateComplainContent(page)
                items = page
                markAuthors(items)
                view.setItems(page)
                view.setCommentsCount(pagination2.totalCount)
                // The paging is reset and told how many rows this page holds, so the next offset
                // continues after it.
                pagination.reset()
                pagination.addLoaded(page.size)
                // The list scrolls only if the page really contains the comment.
                if (page.any { (it.data[IdComponent::class.java] as? IdComponent)?.id == parentId }) {
                    view.smoothScrollToItemWithId(parentId)
                }
            } catch (e: CodeException) {
                view.showCodeError(e.code, e.message)
            } catch (e: Exception) {
                view.showNetworkError()
            }
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // The item's own id is scrolled to; other arguments are ignored.
        if (argument == ARGUMENT_PARENT) {
            (item.data[IdComponent::class.java] as? IdComponent)?.id?.let { view.smoothScrollToItemWithId(it) }
        }
    }

    override fun destroy() {
        // Pending loads and sends are cancelled before the presenter is torn down.
        cancel()
        super.destroy()
    }

    /**
     * NO_PARENT is the parentCommentPosition value for a top-level comment; ARGUMENT_PARENT is the
     * click argument that scrolls to a comment.
     */
    companion object {
        const val NO_PARENT = -1
        const val ARGUMENT_PARENT = "parent"
    }
}
