/*
 * Drives the contact us screen: taps on the phone, support chat, mail, FAQ and Telegram rows go to
 * the presenter, and the presenter calls back to show or hide those rows, the last date text, the
 * unread indicator and two labels. All widgets are looked up in root on first use, so none of them
 * may be touched before the layout is inflated.
 */
package com.elberex.message_chat.screens.contact_us

import android.view.View
import android.widget.TextView
import com.elberex.core.CoreResources
import com.elberex.message_chat.MessagesChatResources
import com.elberex.screens.android.screen.base.AndroidView

class MessagesSupportView : AndroidView<MessagesSupportPresenter>() {
    /**
     * Each lazy lookup caches its first result, so it stays bound to the root that existed at
     * first access.
     */
    private val phoneText: TextView by lazy { root.findViewById(MessagesChatResources.id.phone_text) }
    private val phoneField: View by lazy { root.findViewById(MessagesChatResources.id.phone_field) }
    private val supportChatField: View by lazy { root.findViewById(MessagesChatResources.id.support_chat_field) }
    private val supportMailField: View by lazy { root.findViewById(MessagesChatResources.id.support_mail_field) }
    private val faqField: View by lazy { root.findViewById(MessagesChatResources.id.faq_field) }
    private val telegramField: View by lazy { root.findViewById(MessagesChatResources.id.telegram_field) }
    private val unreadedMessagesIndicator: View by lazy { root.findViewById(MessagesChatResources.id.unreaded_messages_indicator) }
    private val additionalLabel: View by lazy { root.findViewById(MessagesChatResources.id.additional_label) }
    private val lastDate: TextView by lazy { root.findViewById(MessagesChatResources.id.last_date) }
    private val contactUsLabel: TextView by lazy { root.findViewById(MessagesChatResources.id.contact_us_label) }

    /**
     * Touching the fields here resolves their lazy lookups, so this needs root to already hold
     * support_contacts_layout.
     */
    override fun bindView(view: View) {
        phoneField.setOnClickListener {
            presenter.onCallClick()
        }
        supportChatField.setOnClickListener {
            presenter.onSupportChatClick()
        }
        supportMailField.setOnClickListener {
            presenter.onEmailClick()
        }
        faqField.setOnClickListener {
            presenter.onFaqClick()
        }
        telegramField.setOnClickListener {
            // The Telegram text is read from resources on each tap and handed to the presenter,
            // which decides what to do with it.
            presenter.onTelegramClick(root.resources.getString(CoreResources.string.common_support_telegram_text))
        }
    }

    override fun getTitle(): String =
        context.getString(CoreResources.string.common_contact_us_text)
    override fun getLayoutId(): Int =
        MessagesChatResources.layout.support_contacts_layout

    fun hidePhoneNumber() {
        phoneField.visibility = View.GONE
    }

    fun showPhoneNumber(phone: String) {
        // The text is set before the row is made visible, so the row never shows with stale text.
        phoneText.text = phone
        phoneField.visibility = View.VISIBLE
    }

    fun hideEmail() {
        supportMailField.visibility = View.GONE
    }

    fun showEmail() {
        supportMailField.visibility = View.VISIBLE
    }

    fun hideLastDate() {
        lastDate.visibility = View.GONE
    }

    fun showLastDate(text: String) {
        lastDate.text = text
        lastDate.visibility = View.VISIBLE
    }

    fun hideFaq() {
        faqField.visibility = View.GONE
    }

    fun showFaq() {
        faqField.visibility = View.VISIBLE
    }

    fun hideTelegram() {
        telegramField.visibility = View.GONE
    }

    fun showTelegram() {
        telegramField.visibility = View.VISIBLE
    }

    fun showSupportChat() {
        supportChatField.visibility = View.VISIBLE
    }

    fun hideSupportChat() {
        supportChatField.visibility = View.GONE
    }

    fun showUnreadedMessagesIcon() {
        unreadedMessagesIndicator.visibility = View.VISIBLE
    }

    fun hideUnreadedMessagesIcon() {
        unreadedMessagesIndicator.visibility = View.GONE
    }

    /**
     * Only a hide exists for this label, so once hidden it stays gone for the life of this view.
     */
    fun hideAdditional() {
        additionalLabel.visibility = View.GONE
    }

    fun hideContactUsLabel() {
        contactUsLabel.visibility = View.GONE
    }
}
