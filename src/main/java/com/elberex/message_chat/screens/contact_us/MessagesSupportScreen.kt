package com.elberex.message_chat.screens.contact_us

import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

/** Contact us: support contacts, writing to support and the support chat. */
class MessagesSupportScreen : Screen<MessagesChatAndroidRouter, MessagesSupportPresenter, MessagesSupportView, MessagesSupportInteractor, ScreenArguments>(
    MessagesSupportPresenter(),
    MessagesSupportView(),
    MessagesSupportInteractor()
)
