package com.elberex.message_chat.screens.messages

import androidx.lifecycle.viewModelScope
import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.message.MessageTagTable
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.paging.PagedSource
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.services.dto.MessagesFilterPostDto
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.data.db.MessageTagProvider
import com.elberex.message_chat.data.model.MessageModel
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The company messages list: pages of messages filtered by one tag, the tags row, read marks
 * (kept in the messages store and sent to the server) and likes. Without a connection the first
 * page is the stored messages.
 */
internal class MessageListViewModel @Inject constructor(
    private val apiService: MessagesApiService,
    private val messagesProvider: MessagesProvider,
    private val tagProvider: MessageTagProvider,
    private val isNewRepository: IsNewEntityRepository,
) : ElberexViewModel() {

    /** The tag the list is filtered by (none: all messages). */
    class Filter(val tag: TagModel? = null)

    private val mutableFilter = MutableStateFlow(Filter())
    private val mutableTags = MutableStateFlow<List<TagModel>>(emptyList())
    private val mutablePages = MutableSharedFlow<Flow<PagedSource.ResultPage<Int, MessageModel>>>(replay = 1)
    private val mutableUpdateItem = MutableSharedFlow<MessageModel>(extraBufferCapacity = 16)
    private var lastIsNewCount = -1

    val filterFlow: StateFlow<Filter> get() = mutableFilter
    val tagsFlow: StateFlow<List<TagModel>> get() = mutableTags
    val pageFlow: SharedFlow<Flow<PagedSource.ResultPage<Int, MessageModel>>> get() = mutablePages
    val updateItemFlow: SharedFlow<MessageModel> get() = mutableUpdateItem

    /** Starts the list again from its first page with the current filter. */
    fun request() {
        val filter = MessagesFilterPostDto(listOfNotNull(mutableFilter.value.tag?.id))
        mutablePages.tryEmit(PagedSource<Int, MessageModel>(1) { page -> loadPage(filter, page) }.getFlow())
    }

    private suspend fun loadPage(filter: MessagesFilterPostDto, page: Int): PagedSource.Page<Int, MessageModel> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.getMessages(filter, page)
                val data = response.success ?: throw IllegalStateException(response.error?.message)
                data.tags?.let { tags ->
                    tagProvider.set(tags.map { dto ->
                        MessageTagTable().apply { id = dto.id; name = dto.name; order = dto.order }
                    })
                }
                val tagNames = tagProvider.getByIds(null).associate { it.id to it.name.orEmpty() }
                mutableTags.value = tagNames.map { (id, name) -> TagModel(id, name) }
                val messages = data.messages.orEmpty()
                messagesProvider.addList(messages.map { dto ->
                    MessageBean(dto.id, dto.text, dto.sendDate).apply {
                        isNew = dto.isNew == 1 && messagesProvider.getObject(dto.id)?.isNew != false
                        isBlocked = dto.isBlocked == 1
                    }
                })
                PagedSource.Page(
                    messages.map { MessageModel.from(it, tagNames) },
                    data.meta?.nextPage(),
                    (page - 1).takeIf { it > 0 }
                )
            } catch (e: Exception) {
                if (page == 1 && filter.tags.isEmpty()) {
                    val stored = messagesProvider.getPage(0, PAGE_STORED).map { it.toModel() }
                    if (stored.isNotEmpty()) return@withContext PagedSource.Page(stored, null, null)
                }
                PagedSource.Page(emptyList(), null, null, e)
            }
        }

    fun onTagClick(tag: TagModel) {
        mutableFilter.value = Filter(tag)
        request()
    }

    fun onTagClearClick() {
        mutableFilter.value = Filter()
        request()
    }

    /** Every tag is in the row already (it scrolls); "more" clears a chosen tag to show them. */
    fun onTagMoreClick() {
        if (mutableFilter.value.tag != null) onTagClearClick()
    }

    /** A message without an article was on screen long enough: it is read. */
    fun onMessageReadEvent(id: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                messagesProvider.saveAsRead(id)
                try {
                    apiService.clearIsNew()
                } catch (e: Exception) {
                    // stays read here; the server is told with the next read
                }
            }
        }
    }

    fun onCommentsClick(item: MessageModel) {
        navigate(MessagesChatAndroidRouter.toCommentsScreen(item.id))
    }

    fun onItemClick(item: MessageModel) {
        if (item.article != null) navigate(MessagesChatAndroidRouter.toMessageArticleScreen(item.id))
    }

    /** Likes or unlikes; the list shows the message as the server then gives it. */
    fun onLikeClick(item: MessageModel, liked: Boolean) {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    if (liked) apiService.sendLike(item.id) else apiService.sendUnlike(item.id)
                }
                response.success?.let { dto ->
                    mutableUpdateItem.emit(MessageModel.from(dto, item.tags.associate { it.id to it.name }.ifEmpty { tagNames() }))
                }
            } catch (e: Exception) {
                mutableUpdateItem.emit(item)
            }
        }
    }

    private suspend fun tagNames(): Map<Int, String> = withContext(Dispatchers.IO) {
        tagProvider.getByIds(null).associate { it.id to it.name.orEmpty() }
    }

    /** The new-messages count of this module, as the side menu has it. */
    fun updateIsNewFlow(moduleId: Int): Flow<Int> =
        isNewRepository.updateFlow
            .map { items -> items.firstOrNull { it.moduleId == moduleId }?.totalCount ?: 0 }
            .distinctUntilChanged()

    /** More new messages than before arrived: the list is loaded again. */
    fun onIsNewUpdated(count: Int) {
        if (lastIsNewCount in 0 until count) request()
        lastIsNewCount = count
    }

    private fun MessageBean.toModel() = MessageModel(
        id = id,
        text = text.orEmpty(),
        sendDate = createdAt,
        isNew = isNew,
        image = null,
        article = null,
        user = MessageModel.Sender("", null),
        tags = emptyList(),
        likes = MessageModel.Likes(0, false),
        comments = null,
    )

    private companion object {
        const val PAGE_STORED = 50
    }
}
