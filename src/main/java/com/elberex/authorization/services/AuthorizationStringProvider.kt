/*
 * Resolves the localized texts of the authorization screens from Android string resources through
 * the context.string helper. Each property is a getter, so every read resolves the resource again
 * instead of caching it, and a change of configuration shows on the next access. Some texts share
 * one resource, such as a screen title and its input hint. getCodeSubtitle is the only member that
 * formats its text with a caller value.
 */
package com.elberex.authorization.services

import android.content.Context
import com.elberex.authorization.R_2
import com.elberex.core.string

/**
 * Holds the context for as long as the provider lives, since every getter reads from it.
 */
class AuthorizationStringProvider(private val context: Context) {
    val infoTitle: String
        get() = context.string(R_2.string.auth_info_user_screen_title_info_text)

    val infoSubtitle: String
        get() = context.string(R_2.string.auth_fill_in_your_info_text)

    val infoFirstNameHint: String
        get() = context.string(R_2.string.auth_info_user_name_title_text)

    val infoLastNameHint: String
        get() = context.string(R_2.string.auth_info_user_surname_title_text)

    val region: String
        get() = context.string(R_2.string.auth_info_user_region_title_text)

    val city: String
        get() = context.string(R_2.string.auth_info_user_city_and_region_title_text)

    val phoneTitle: String
        get() = context.string(R_2.string.auth_info_phone_phone_field_title_text)

    val phoneSubtitle: String
        get() = context.string(R_2.string.auth_info_phone_enter_phone_hint_text)

    /**
     * Reads the same resource as phoneTitle, so changing that string changes both the title and
     * the hint.
     */
    val phoneInputHint: String
        get() = context.string(R_2.string.auth_info_phone_phone_field_title_text)

    val emailTitle: String
        get() = context.string(R_2.string.auth_info_email_screen_title_text)

    val emailSubtitle: String
        get() = context.string(R_2.string.auth_info_email_enter_email_hint_text)

    /**
     * Shares its resource with emailTitle in the same way.
     */
    val emailInputHint: String
        get() = context.string(R_2.string.auth_info_email_screen_title_text)

    val codeEmailTitle: String
        get() = context.string(R_2.string.auth_info_email_message_code_screen_title_text)

    val codePhoneTitle: String
        get() = context.string(R_2.string.auth_info_phone_message_code_screen_title_text)

    /**
     * Fills the value into the resource's format specifier using the default locale. The template
     * comes from the email code resource whatever the value is, and String.format ignores the
     * value if the template has no specifier.
     */
    fun getCodeSubtitle(value: String): String {
        return String.format(context.string(R_2.string.auth_info_email_code_sent_hint_text), value)
    }

    val codeInputHint: String
        get() = context.string(R_2.string.auth_info_email_code_placeholder_text)

    /**
     * Returned unformatted, so any timer value must be added by the caller.
     */
    val resendCodeText: String
        get() = context.string(R_2.string.auth_info_phone_newcode_after_time_hint_text)

    val codeText: String
        get() = context.string(R_2.string.auth_info_get_code_button)

    val newCodeText: String
        get() = context.string(R_2.string.auth_recover_get_new_code_button)

    val skipText: String
        get() = context.string(R_2.string.auth_info_email_skip_button)

    val continueText: String
        get() = context.string(R_2.string.auth_info_user_next_button)

    val passwordTitle: String
        get() = context.string(R_2.string.auth_set_password_text)

    /**
     * Uses the recovery new-password title rather than the passwordTitle resource.
     */
    val passwordTitleOnVerification: String
        get() = context.string(R_2.string.auth_recover_new_pass_screen_title_text)

    /**
     * Taken from a profile resource, not an auth one.
     */
    val passwordInputHint: String
        get() = context.string(R_2.string.profile_recover_new_pass_hint_text)

    val loginHelpTitle: String
        get() = context.string(R_2.string.auth_need_help_title)

    val loginHelpText: String
        get() = context.string(R_2.string.auth_need_help_hint)

    val loginHelpSupportText: String
        get() = context.string(R_2.string.auth_need_help_no_logopass_hint)

    val restorePassButtonText: String
        get() = context.string(R_2.string.auth_recover_pass_button)

    val supportTitleText: String
        get() = context.string(R_2.string.common_support_title)

    val faqText: String
        get() = context.string(R_2.string.auth_contact_us_faq_text)

    val emailToSupportText: String
        get() = context.string(R_2.string.common_mail_to_support_text)

    val chatWithSupportText: String
        get() = context.string(R_2.string.common_chat_with_support_text)

    val telegramText: String
        get() = context.string(R_2.string.common_support_telegram_text)

    val verificationIncorrectFieldText: String
        get() = context.string(R_2.string.common_input_data_validation_1007_error)
}
