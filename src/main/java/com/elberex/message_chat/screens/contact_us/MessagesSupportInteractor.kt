package com.elberex.message_chat.screens.contact_us

import com.elberex.core.app.BaseApp
import com.elberex.message_chat.data.ContactUsStore
import com.elberex.screens.types.base.interactor.Interactor

/** The "contact us" tab: when the user last wrote to support (seconds, 0 when never). */
class MessagesSupportInteractor : Interactor() {

    private val contactUsStore by lazy { BaseApp.getApplication().assembly.getInstance(ContactUsStore::class.java) }

    val lastContactDate: Long
        get() = contactUsStore.getLastContactDate()
}
