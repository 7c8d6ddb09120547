/*
 * Shows the blocking messages one page at a time and closes the screen once none are left. When
 * the view is created, the presenter refreshes the messages from the server and shows those the
 * store still marks as blocking. Each button press comes back through onComponentClick with one of
 * the argument strings below. Closing clears the stored flag, sets canGoBack on the screen and
 * goes back, in that order.
 */
package com.elberex.core.screens.blocking_message

import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.features.blocking_message.data.db.BlockingMessageTable
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.blocking_message.adapter.OnDeeplinkClickListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Shows the messages that block the app, as the server now gives them, one after another; each is
 * read by pressing its button, and after the last one the screen closes and the app goes on.
 */
class BlockingMessagePresenter @Inject constructor(
    private val dataStorage: BlockingMessageDataStorage
) : Presenter<BaseRouter, BlockingMessageView, BlockingMessageInteractor, ScreenArguments>(),
    OnComponentClickListener,
    OnDeeplinkClickListener {

    override fun viewCreated() {
        super.viewCreated()
        // load() catches its own errors, so after a failed refresh the messages stored earlier are
        // still shown; onSuccess runs only if reading the store works.
        runCoroutine<List<BlockingMessageTable>> {
            execute { interactor.load(); interactor.getBlockingMessages() }
            onSuccess { messages, _ -> show(messages) }
        }
    }

    private fun show(messages: List<BlockingMessageTable>) {
        // No blocking messages means there is nothing to read, so the screen closes at once, which
        // also clears the stored flag.
        if (messages.isEmpty()) {
            close()
            return
        }
        // Every row carries the total count, so with 3 messages each row gets 3. The button falls
        // back to the default text when the message has no unblock text.
        view.setItems(messages.map { message ->
            ComponentData {
                +IdComponent(message.id)
                +CategoryComponent(view.messageCategory())
                +DescriptionComponent(message.text)
                +TitleComponent(message.unblockText.ifEmpty { view.defaultButtonText() })
                +IsNewCountComponent(messages.size)
            }
        })
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            // Unblocking only marks the message read; moving to the next page is a separate
            // NEXT_MESSAGE click. A row with no id is ignored.
            UNBLOCK_MESSAGE -> (item.data[IdComponent::class.java] as? IdComponent)?.id?.let { interactor.unblock(it) }
            NEXT_MESSAGE -> view.showNext()
            CLOSE_SCREEN -> close()
        }
    }

    override fun onDeeplinkClick(data: ComponentData, isLast: Boolean) {
        // A link read from the message counts as reading it.
        (data.data[IdComponent::class.java] as? IdComponent)?.id?.let { interactor.unblock(it) }
        // Reading a link in the last message clears the stored flag but does not close the screen.
        if (isLast) dataStorage.setBlockingMessageFlag(false)
    }

    private fun close() {
        // canGoBack is set before back(), so the screen's onBackPressed stops swallowing back
        // presses.
        dataStorage.setBlockingMessageFlag(false)
        (screen as? BlockingMessageScreen)?.canGoBack = true
        back()
    }

    /**
     * These must match the argument strings the rows send with their clicks; any other value is
     * ignored.
     */
    companion object {
        const val UNBLOCK_MESSAGE = "UNBLOCK_MESSAGE"
        const val NEXT_MESSAGE = "NEXT_MESSAGE"
        const val CLOSE_SCREEN = "CLOSE_SCREEN"
    }
}
