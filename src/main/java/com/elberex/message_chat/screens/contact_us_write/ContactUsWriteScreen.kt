package com.elberex.message_chat.screens.contact_us_write

import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** Writing to support: subject, text, and the device info sent with them. */
class ContactUsWriteScreen @Inject constructor(
    presenter: ContactUsWritePresenter,
    view: ContactUsWriteAndroidView,
    interactor: ContactUsWriteInteractor
) : Screen<MessagesChatAndroidRouter, ContactUsWritePresenter, ContactUsWriteAndroidView, ContactUsWriteInteractor, ScreenArguments>(
    presenter, view, interactor
)
