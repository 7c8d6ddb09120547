package com.elberex.message_chat.data

import com.elberex.keyvaluestore.KeyValueStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The "contact us" draft (subject and text) kept between openings of the form, and when the user
 * last wrote to support (seconds).
 */
@Singleton
class ContactUsStore @Inject constructor(private val keyValueStore: KeyValueStore) {

    fun getLastSubject(): String? = keyValueStore.getString(LAST_SUBJECT)?.takeIf { it.isNotEmpty() }

    fun setLastSubject(subject: String) = keyValueStore.setString(LAST_SUBJECT, subject)

    fun getLastMessage(): String? = keyValueStore.getString(LAST_MESSAGE)?.takeIf { it.isNotEmpty() }

    fun setLastMessage(message: String) = keyValueStore.setString(LAST_MESSAGE, message)

    /** Drops the draft (subject and text). */
    fun clearLastMessage() {
        keyValueStore.remove(LAST_SUBJECT)
        keyValueStore.remove(LAST_MESSAGE)
    }

    fun getLastContactDate(): Long = keyValueStore.getLong(LAST_CONTACT_DATE)

    fun setLastContactDate(seconds: Long) = keyValueStore.setLong(LAST_CONTACT_DATE, seconds)

    private companion object {
        const val LAST_SUBJECT = "contact_us_last_subject"
        const val LAST_MESSAGE = "contact_us_last_message"
        const val LAST_CONTACT_DATE = "contact_us_last_contact_date"
    }
}
