/*
 * Loads one company message for the article screen into a StateFlow that moves through Loading,
 * Success and Error. The message is marked read in the local messages store once the server has
 * returned it. A like or unlike replaces the shown message with the server's answer. request
 * stores the module id that onShareClick later builds the public link from, so request has to run
 * before a share.
 */
package com.elberex.message_chat.screens.messages.article

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.dto.OneMessageResponseDto
import com.elberex.message_chat.data.db.MessageTagProvider
import com.elberex.message_chat.data.model.MessageModel
import com.elberex.message_chat.deeplinks.MessagesFormatter
import com.elberex.message_chat.deeplinks.MessagesFormatterArguments
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One company message opened as an article: loads it (and marks it read), likes or unlikes it and
 * shares its public link.
 */
class MessageArticleViewModel @Inject constructor(
    private val apiService: MessagesApiService,
    private val messagesProvider: MessagesProvider,
    private val tagProvider: MessageTagProvider,
) : ElberexViewModel() {

    /**
     * The states articleFlow takes.
     */
    sealed class Result {
        object Loading : Result()
        class Success(val message: MessageModel) : Result()
        class Error(val t: Throwable) : Result()
    }

    private val mutableArticle = MutableStateFlow<Result>(Result.Loading)
    /**
     * Stays 0 until request runs.
     */
    private var moduleId: Int = 0

    val articleFlow: StateFlow<Result> get() = mutableArticle

    fun request(moduleId: Int, id: Int) {
        this.moduleId = moduleId
        viewModelScope.launch {
            // A message already shown stays on screen during a reload; Loading only replaces
            // Loading or Error.
            if (mutableArticle.value !is Result.Success) mutableArticle.value = Result.Loading
            try {
                val dto = withContext(Dispatchers.IO) { apiService.getMessage(id) }.success
                    ?: throw IllegalStateException("no message $id")
                // The message is marked read only after the server gave it back, so a failed load
                // leaves it new.
                withContext(Dispatchers.IO) { messagesProvider.saveAsRead(id) }
                mutableArticle.value = Result.Success(toModel(dto))
            } catch (e: Exception) {
                mutableArticle.value = Result.Error(e)
            }
        }
    }

    fun requestLike(id: Int, like: Boolean) {
        viewModelScope.launch {
            try {
                val dto = withContext(Dispatchers.IO) {
                    if (like) apiService.sendLike(id) else apiService.sendUnlike(id)
                }.success ?: return@launch
                mutableArticle.value = Result.Success(toModel(dto))
            } catch (e: Exception) {
                // the like stays as it was
            }
        }
    }

    fun onShareClick(id: Int) {
        // The link is built from the module id saved by request plus this message id.
        navigate(BaseRouter.toShareLink(MessagesFormatter().formatWebUrl(MessagesFormatterArguments(moduleId, messageId = id))))
    }

    private suspend fun toModel(dto: OneMessageResponseDto): MessageModel {
        // Only this message's tag ids are looked up in the tag store; ids without a stored tag are
        // then dropped by MessageModel.from.
        val tagNames = withContext(Dispatchers.IO) { tagProvider.getByIds(dto.tags.orEmpty()) }
            .associate { it.id to it.name.orEmpty() }
        return MessageModel.from(dto, tagNames)
    }
}
