/*
 * Builds the ordered item list for the support screen from the current configuration. A
 * restore-password item can come first. If any contact channel is configured, a title item
 * follows, then phone, chat, email, FAQ and Telegram entries in that order. Each item carries a
 * type tag, display text, an action value and a drawable id.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * The argument is nullable, and a null argument behaves like showRestorePassword = false.
 */
class GetSupportDataUseCase(
    val stringProvider: AuthorizationStringProvider,
    val configurationManager: ConfigurationManager
) : UseCase<GetSupportDataUseCase.Argument?, GetSupportDataUseCase.Result>() {

    override suspend fun execute(args: Argument?): Result {
        val configuration = configurationManager.getConfiguration()
        // True when any configured auth type equals "login"; an empty authTypes list gives false.
        val isNeedExtraAuth = configuration.authTypes.any { it.type == "login" }
        // When support is null, all four contact fields below are null and their items are
        // skipped.
        val support = configuration.support
        val phone = support?.phone
        val email = support?.mail
        val faq = support?.faq
        val telegram = support?.telegram
        val supportChat = configuration.supportChat
        // Chat is offered whenever a supportChat object exists, whatever its contents.
        val isSupportChatExisted = supportChat != null

        val list = mutableListOf<SupportItemModel>()

        // Both conditions must hold, so login auth alone does not add the item without the
        // caller's request.
        if (isNeedExtraAuth && args?.showRestorePassword == true) {
            list.add(
                SupportItemModel(
                    typeElement = "password",
                    text = stringProvider.restorePassButtonText,
                    value = "",
                    iconOldVision = 0,
                    icon = R_2.drawable.ic_restore_pass_square
                )
            )
        }

        // Channels are collected apart from list so that the title is inserted only when at least
        // one channel exists.
        val supportElements = mutableListOf<SupportItemModel>()
        // The phone number serves as both the shown text and the action value.
        if (!phone.isNullOrEmpty()) {
            supportElements.add(
                SupportItemModel(
                    typeElement = "phone",
                    text = phone,
                    value = phone,
                    iconOldVision = 0,
                    icon = R_2.drawable.ic_phone_square
                )
            )
        }
        if (isSupportChatExisted) {
            supportElements.add(
                SupportItemModel(
                    typeElement = "chat",
                    text = stringProvider.chatWithSupportText,
                    value = "",
                    iconOldVision = 0,
                    icon = R_2.drawable.ic_support_chat_square
                )
            )
        }
        // The email item shows a generic label and keeps the address in value.
        if (!email.isNullOrEmpty()) {
            supportElements.add(
                SupportItemModel(
                    typeElement = "email",
                    text = stringProvider.emailToSupportText,
                    value = email,
                    iconOldVision = 0,
                    icon = R_2.drawable.ic_email_square
                )
            )
        }
        if (!faq.isNullOrEmpty()) {
            supportElements.add(
                SupportItemModel(
                    typeElement = "faq",
                    text = stringProvider.faqText,
                    value = faq,
                    iconOldVision = 0,
                    icon = R_2.drawable.ic_info_square
                )
            )
        }
        if (!telegram.isNullOrEmpty()) {
            supportElements.add(
                SupportItemModel(
                    typeElement = "telegram",
                    text = stringProvider.telegramText,
                    value = telegram,
                    iconOldVision = 0,
                    icon = R_2.drawable.ic_telegram_square
                )
            )
        }
        // Example: login auth, showRestorePassword true, and only email and telegram configured
        // give password, text, email, telegram.
        if (supportElements.isNotEmpty()) {
            //add title
            supportElements.add(
                index = 0,
                element = SupportItemModel(
                    typeElement = "text",
                    text = stringProvider.supportTitleText,
                    value = "",
                    iconOldVision = 0,
                    icon = 0
                )
            )
            //add support data to general list
            list.addAll(supportElements)
        }

        return Result(list)
    }

    class Result(val list: List<SupportItemModel>)

    class Argument(val showRestorePassword: Boolean)

}
