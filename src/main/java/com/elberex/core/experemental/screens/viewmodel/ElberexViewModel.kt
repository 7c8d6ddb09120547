package com.elberex.core.experemental.screens.viewmodel

import androidx.lifecycle.ViewModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Dialog
import com.elberex.common_utils.notification.Message
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Base of the app's view models: besides its own state, a view model asks its screen to show a
 * dialog, a message or to navigate; the screen (ElberexScreen.withViewModel) collects these.
 */
abstract class ElberexViewModel : ViewModel() {

    private val mutableDialog = MutableStateFlow<Dialog?>(null)
    private val mutableMessage = MutableSharedFlow<Message>(extraBufferCapacity = 16)
    private val mutableNavigation = MutableSharedFlow<Navigation>(extraBufferCapacity = 16)

    /** The dialog to show now; null hides it. */
    val dialog: StateFlow<Dialog?> get() = mutableDialog
    val message: SharedFlow<Message> get() = mutableMessage
    val navigation: SharedFlow<Navigation> get() = mutableNavigation

    fun dialog(dialog: Dialog?) {
        mutableDialog.value = dialog
    }

    fun message(message: Message) {
        mutableMessage.tryEmit(message)
    }

    fun navigate(navigation: Navigation) {
        mutableNavigation.tryEmit(navigation)
    }
}
