/*
 * Bottom-sheet screen for contacting support. bindView finds the rows of the support layout and
 * sends each row's clicks to the matching presenter handler. The show and hide methods are called
 * by the presenter and switch rows between VISIBLE and GONE, so a hidden row takes no space. The
 * row fields are lateinit, so bindView must run before any show or hide method.
 */
package com.elberex.core.screens.contact_support

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.container_manager.animators.ScreenAnimator
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import javax.inject.Inject

class SupportView @Inject constructor(@IsTablet val isTablet: Boolean) :
    BottomSheetView<SupportPresenter>(),
    ScreenAnimator {
    private lateinit var phoneField: View
    private lateinit var phoneText: TextView
    private lateinit var supportMailField: View
    private lateinit var supportMail: TextView
    private lateinit var faqField: View
    private lateinit var supportChatField: View
    private lateinit var additionalLabel: View
    private lateinit var unreadedMessagesIndicator: View
    private lateinit var telegramField: View
    /**
     * Looked up lazily from the root on first use instead of in bindView, so the root must already
     * hold the inflated layout when hideContactUsLabel first runs.
     */
    private val contactUsLabel by lazy {
        getRoot().findViewById<TextView>(R_2.id.contact_us_label)
    }

    override fun bindView(view: View) {
        this.phoneField = view.findViewById(R_2.id.phone_field)
        this.phoneText = view.findViewById(R_2.id.phone_text)
        this.supportChatField = view.findViewById(R_2.id.support_chat_field)
        this.supportMailField = view.findViewById(R_2.id.support_mail_field)
        this.supportMail = view.findViewById(R_2.id.support_mail_text)
        this.faqField = view.findViewById(R_2.id.faq_field)
        this.additionalLabel = view.findViewById(R_2.id.additional_label)
        this.unreadedMessagesIndicator = view.findViewById(R_2.id.unreaded_messages_indicator)
        this.telegramField = view.findViewById(R_2.id.telegram_field)

        phoneField.setOnClickListener { presenter.onCallClick() }
        supportChatField.setOnClickListener { presenter.onSupportChatClick() }
        // The email subject string is resolved at click time and passed to the presenter, which
        // forwards it to the email launcher.
        supportMailField.setOnClickListener { presenter.onEmailClick(getRoot().resources.getString(R_2.string.common_support_email_text)) }
        faqField.setOnClickListener { presenter.onFaqClick() }
        // The Telegram text is resolved the same way and forwarded to the Telegram launcher.
        telegramField.setOnClickListener { presenter.onTelegramClick(getRoot().resources.getString(R_2.string.common_support_telegram_text)) }
    }

    override fun getLayoutId(): Int = R_2.layout.screen_support

    override fun getTitleBottomSheet() = context.getString(R_2.string.common_contact_us_text)

    fun hidePhoneNumber() {
        phoneField.visibility = View.GONE
    }

    /**
     * The number is set before the row becomes visible, so the row never shows stale text.
     */
    fun showPhoneNumber(phone: String) {
        phoneText.text = phone
        phoneField.visibility = View.VISIBLE
    }

    fun hideEmail() {
        supportMailField.visibility = View.GONE
    }

    /**
     * The address is filled in first in the same way.
     */
    fun showEmail(email: String) {
        supportMail.text = email
        supportMailField.visibility = View.VISIBLE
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

    /**
     * The presenter calls this whenever the unread count it collects is above 0, and calls the
     * hide method otherwise.
     */
    fun showUnreadedMessagesIcon() {
        unreadedMessagesIndicator.visibility = View.VISIBLE
    }

    fun hideUnreadedMessagesIcon() {
        unreadedMessagesIndicator.visibility = View.GONE
    }

    fun hideAdditional() {
        additionalLabel.visibility = View.GONE
    }

    /**
     * There is no matching show method, so once the label is hidden it stays hidden for this view
     * instance.
     */
    fun hideContactUsLabel() {
        contactUsLabel.visibility = View.GONE
    }

    override fun isTransparent(): Boolean {
        return true
    }
}
