/*
 * Publishes the help list as one state: Loading first, then Success with the rows or Error with
 * the cause. The chat's unread count is passed straight through from SupportChat's flow.
 */
package com.elberex.authorization.screens.login_help

import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.usecase.GetSupportDataUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import com.ixvator.support.chat_api.SupportChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The sign-in help list (from the company's support settings) and the chat's unread count. */
class LoginHelpViewModel(
    private val getSupportDataUseCase: GetSupportDataUseCase,
    supportChat: SupportChat
) : ElberexViewModel() {

    /**
     * Starts as Loading, so a collector sees that state before the first answer. A later request
     * overwrites the last result without going back to Loading.
     */
    val supportDataFlow = MutableStateFlow<Result>(Result.Loading())

    val supportChatNewCountFlow: Flow<Int> = supportChat.unreadCountFlow

    fun request(showRestorePassword: Boolean) {
        // The flag decides whether the use case puts the password recovery row in the list.
        getSupportDataUseCase(GetSupportDataUseCase.Argument(showRestorePassword))
            .onSuccess { supportDataFlow.value = Result.Success(it.list) }
            .onFailure { supportDataFlow.value = Result.Error(it) }
    }

    sealed class Result {
        class Loading : Result()
        class Success(val data: List<SupportItemModel>) : Result()
        class Error(val t: Throwable) : Result()
    }
}
