/*
 * Drives a comment-thread screen on Android. It connects a RecyclerView adapter, a message input
 * with a send button, a reply banner, a scroll-down button and optional swipe-to-reply to a
 * presenter, which it casts to several listener interfaces. bindView sets up the listeners. showed
 * and hided then register and remove a keyboard listener that scrolls to the bottom when the
 * keyboard opens near the end of the list. The presenter pushes content and state back through the
 * public methods. The send button is enabled only when input is unlocked and the text is not
 * blank.
 */
package com.elberex.core.screens.comments

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.components.OnSelectedCommentListener
import com.elberex.core.dp
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.services.CopyService
import com.elberex.core.services.Notifier
import com.elberex.core.services.OnRequestOffsetListener
import com.elberex.core.services.ScrollOffsetPagination
import com.elberex.core.showKeyboard
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.view.CenterSmoothScroller
import com.elberex.core.view.decorators.SpaceItemDecorator
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.core.view.touch_helpers.MessageSwipeController
import com.elberex.core.visible
import com.elberex.screens.android.screen.list.AndroidListView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

open class CommentsView : AndroidListView<CommentsPresenter, CommentsAdapter>() {

    /**
     * Created in bindView and reused for every centered jump to a parent comment; it stays null
     * until then, and the safe call in smoothScrollToItemWithId then skips setting the target.
     */
    private var smoothScrollerCentered: RecyclerView.SmoothScroller? = null

    /**
     * Kept so showed can remove any earlier keyboard listener before registering a new one,
     * leaving one active at a time.
     */
    private var keyboardEvent: Unregistrar? = null

    private val sendButton: View by lazy { root.findViewById(R.id.send) }
    private val messageInput: AppCompatEditText by lazy { root.findViewById(R.id.input) }
    /**
     * Built lazily around the presenter cast to OnRequestOffsetListener, so the cast fails with
     * ClassCastException on first use if the presenter lacks that interface. One instance is
     * shared by the adapter, resetPage, requestScrollDown and smoothScrollToItemWithId.
     */
    private val pagination: ScrollOffsetPagination by lazy {
        ScrollOffsetPagination(
            presenter as OnRequestOffsetListener
        )
    }

    private val answerField: ViewGroup by lazy { root.findViewById(R.id.answer_layout) }
    private val answerName: TextView by lazy { root.findViewById(R.id.comment_answer_name) }
    private val answerText: TextView by lazy { root.findViewById(R.id.comment_answer_text) }
    private val answerClose: View by lazy { root.findViewById(R.id.answer_close) }

    private val downButton: View by lazy { root.findViewById(R.id.down) }

    /**
     * Resolved eagerly at construction, unlike the lazy views, so the assembly must already
     * provide it.
     */
    private val stringProvider: MessagesStringProvider = BaseApp.application.assembly.getInstance(MessagesStringProvider::class.java)

    private val complainFeature: ComplainFeatureApi by lazy { BaseApp.application.assembly.getInstance(ComplainFeatureApi::class.java) }

    /**
     * Lock flag toggled by lockInput and unlockInput; it is combined with the input text in
     * invalidateSendButton.
     */
    private var isSendButtonEnabled: Boolean = true

    /**
     * Re-evaluates the send button on every edit, so the button follows the text as it is typed.
     */
    private val disableSendButtonTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            invalidateSendButton()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun afterTextChanged(s: Editable?) = Unit
    }

    override fun createAdapter(): CommentsAdapter {
        return CommentsAdapter(
            presenter.availableOptions,
            pagination,
            presenter as OnComponentClickListener,
            presenter as OnSelectedCommentListener,
            presenter as CommentOptionsListener
        ).apply {
            // One-shot observer: the first insertion starting at position 0 notifies the presenter
            // and removes the observer. Insertions at any other position leave it registered.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (positionStart == 0) {
                        presenter.onItemsInsered()
                        adapter.unregisterAdapterDataObserver(this)
                    }
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_comments
    }

    override fun getEmptyViewLayoutId(): Int {
        return R.layout.news_comments_empty_view
    }

    override fun isSwipeEnabled() = true

    private fun invalidateSendButton() {
        // Example: input "  " trims to empty, so the button is disabled even while unlocked; null
        // text is also treated as empty.
        val shouldBeEnabled = isSendButtonEnabled && !messageInput.text?.trim().isNullOrEmpty()
        sendButton.isEnabled = shouldBeEnabled
    }

    override fun bindView(view: View) {
        super.bindView(view)
        sendButton.setOnClickListener {
            // Sends the trimmed text; clearing the field is left to the presenter via clearInput.
            presenter.onSendClick(messageInput.text.toString().trim())
        }
        // Pull-to-refresh is triggered from the bottom edge of the list.
        refreshLayout?.direction = SwipyRefreshLayoutDirection.BOTTOM

        messageInput.addTextChangedListener(disableSendButtonTextWatcher)
        // Runs after the watcher is attached, so the change fires invalidateSendButton and the
        // button starts disabled.
        messageInput.setText(null)

        smoothScrollerCentered = CenterSmoothScroller(recyclerView.context)

        recyclerView.addItemDecoration(StickHeaderItemDecoration(recyclerView, adapter))
        // Adds an 8dp space only at positions for which the adapter reports isTopCommentGroup.
        recyclerView.addItemDecoration(
            SpaceItemDecorator(
                root.dp(8f),
                0) { position ->
                adapter.isTopCommentGroup(position)
            }
        )

        answerField.setOnClickListener {
            // Tapping the reply banner scrolls to the comment being answered, identified by the
            // presenter's parentCommentPosition value.
            smoothScrollToItemWithId(presenter.parentCommentPosition)
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as LinearLayoutManager

                val lastVisibleItemPosition = lm.findLastVisibleItemPosition()

                // Example: with 20 items, a last visible position of 17 shows the button and 19
                // hides it; NO_POSITION (no laid-out rows) also hides it.
                if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition < adapter.itemCount - 1) {
                    downButton.visible()
                } else {
                    downButton.gone()
                }
            }
        })

        answerClose.setOnClickListener {
            presenter.cancelAnswer()
            hideAnswerField()
        }

        downButton.setOnClickListener {
            presenter.scrollDown()
        }

        // Swipe-to-reply is attached only when the presenter's options contain "replay".
        if ("replay" in presenter.availableOptions) {

            // Acts only for ComponentHolder rows with non-null actualData. It selects the swiped
            // comment before asking the presenter to start a reply.
            val swipeAction: (RecyclerView.ViewHolder) -> Unit = { viewHolder ->
               val holder = viewHolder as? ComponentHolder
                holder?.actualData?.let {
                    presenter.onCommentSelected(it)
                    presenter.onClickReply()
                }
            }

            // Restricts swiping to the comment and self-comment view types.
            val swipeController: ItemTouchHelper.Callback =
                MessageSwipeController(
                    viewTypes = arrayOf(CommentsAdapter.TYPE_COMMENT, CommentsAdapter.TYPE_SELF),
                    onSwipe = swipeAction
                )
            ItemTouchHelper(swipeController).attachToRecyclerView(list)
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun showed() {
        super.showed()
        keyboardEvent?.unregister()
        // When the keyboard opens, the list scrolls down only if the user is already near the end.
        // Example: 30 items and 8 attached children give a threshold of 21, so a last visible
        // position of 22 scrolls and 15 does not. Without a LinearLayoutManager the position falls
        // back to 0.
        keyboardEvent = KeyboardVisibilityEvent.registerEventListener(activity) { visible ->
            if (visible) {
                val layoutManager = recyclerView.layoutManager
                val lm = layoutManager as? LinearLayoutManager
                val lastVisibleItemPosition = lm?.findLastVisibleItemPosition() ?: 0
                if (lastVisibleItemPosition >= adapter.itemCount - 1 - recyclerView.childCount && adapter.itemCount > 0) {
                    smoothScrollDown()
                }
            }
        }
    }

    /**
     * Hides the keyboard and stops the listener while the screen is not shown.
     */
    override fun hided() {
        super.hided()
        hideKeyboard()
        keyboardEvent?.unregister()
    }

    fun showNetworkError() {
        Notifier.notify(
            root,
            R.string.common_no_internet_error_text,
            Notifier.Length.LONG
        )
    }

    /**
     * Starts pagination over, then marks the list as scrolled to the bottom.
     */
    fun resetPage() {
        pagination.reset()
        pagination.onScrollIsDown()
    }

    /**
     * The count both selects the plural form and fills its placeholder, e.g. 1 and 5 pick
     * different forms.
     */
    fun setCommentsCount(totalCount: Int) {
        with(context) {
            setTitle(
                quantityString(
                    R.plurals.messages_comments_title,
                    totalCount,
                    totalCount
                ),
            )
        }
    }

    fun addTopItems(comments: List<ComponentData>) {
        adapter.addTopItems(comments)
    }

    fun addBottomItems(comments: List<ComponentData>) {
        adapter.addBottomItems(comments)
    }

    fun setItems(items: List<ComponentData>) {
        adapter.setItems(items)
    }

    fun requestScrollDown() {
        pagination.onScrollIsDown()
    }

    /**
     * Posted so it runs after pending layout. With no first-new position (-1) it jumps to the last
     * item; otherwise it places the first new item 16dp below the top.
     */
    fun fastScrollDown() {
        root.post {
            val firstNew = adapter.getFirstNewPosition()
            if (firstNew == -1) {
                recyclerView.scrollToPosition(adapter.itemCount - 1)
            } else {
                val layoutManager = recyclerView.layoutManager
                val lm = layoutManager as? LinearLayoutManager
                lm?.scrollToPositionWithOffset(firstNew, root.dp(16f))
            }
        }
    }

    /**
     * Posted so the target count includes items just added to the adapter.
     */
    fun smoothScrollDown() {

        root.post {
            recyclerView.smoothScrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * The text may be null when getErrorText returns the null details for code 1007.
     */
    open fun showCodeError(code: Int, log: String?) {
        Notifier.notify(
            root,
            stringProvider.getErrorText(code, log),
            Notifier.Length.LONG
        )
    }

    fun startInput() {
        messageInput.showKeyboard()
    }

    /**
     * Clearing the text also disables the send button through the watcher, then the reply banner
     * is dropped.
     */
    fun clearInput() {
        messageInput.setText(null)
        hideAnswerField()
    }

    fun lockInput() {
        isSendButtonEnabled = false
        invalidateSendButton()
    }

    fun unlockInput() {
        isSendButtonEnabled = true
        invalidateSendButton()
    }

    /**
     * The message is rendered with the simple markdown helper, not as plain text.
     */
    fun showAnswerField(name: String, message: String) {
        answerField.visibility = View.VISIBLE
        answerName.text = name
        answerText.toSimpleMarkDown(message)
    }

    fun hideAnswerField() {
        answerField.visibility = View.GONE
        answerName.text = null
        answerText.text = null
    }

    fun copyCommentText(chosenCommentText: String) {
        CopyService.copy(context, chosenCommentText) {
            Notifier.notify(
                root,
                R.string.messages_message_copied_text,
                Notifier.Length.SHORT
            )
        }
    }

    /**
     * If the comment is already in the adapter, the list scrolls so it is centered. Otherwise the
     * presenter is asked to load comments for that parent, using the shared pagination.
     */
    fun smoothScrollToItemWithId(parentId: Int) {
        val position = adapter.getItemPosition(parentId)
        if (position != -1) {
            smoothScrollerCentered?.targetPosition = position
            recyclerView.layoutManager?.startSmoothScroll(smoothScrollerCentered)
        } else {
            presenter.getCommentsByParentId(parentId, pagination)
        }
    }

    fun showComplainDialog(
        entityType: String,
        entityId: Int,
        contentType: String,
        contentId: Int
    ) {
        // The keyboard is hidden first and the dialog is built in a posted block. On confirmation
        // the presenter marks the content, revalidates the current list, and the whole adapter is
        // refreshed.
        hideKeyboard()
        root.post {
            val dialog = complainFeature.complainDialog(
                entityType,
                entityId,
                contentType,
                contentId
            ) {
                presenter.complainContent(contentId)
                presenter.validateComplainContent(adapter.itemList)
                adapter.notifyDataSetChanged()
            }
            dialog.create(context).show()
        }
    }

    fun notifyItemChanged(it: ComponentData) {
        adapter.notifyItemChanged(it)
    }
}
