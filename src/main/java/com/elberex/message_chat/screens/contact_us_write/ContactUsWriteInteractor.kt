/*
 * Sends a support message through MessagesApiService and attaches a plain-text block describing
 * the sender: company, user profile, role, manager, groups, form answers, app version and device.
 * The presenter calls sendFeedback with texts it has already validated and subscribes to the
 * returned Single; this class only assembles the request. User and configuration data are read on
 * each call, while the company id is resolved once, when the interactor is built.
 */
package com.elberex.message_chat.screens.contact_us_write

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.message_chat.data.DeviceInfoProvider
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import com.elberex.screens.types.base.interactor.Interactor

import io.reactivex.Single

import javax.inject.Inject

class ContactUsWriteInteractor @Inject constructor(
    private val messagesApiService: MessagesApiService,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val userStorage: UserStorage,
    private val manager: ConfigurationManager,
    @AppVersion val appVersion: String,
) : Interactor() {
    /**
     * Looked up from the application's assembly rather than injected, and fixed for the life of
     * this instance.
     */
    private val companyId = BaseApp.getApplication()
        .assembly
        .getInstance(CompanyIdProvider::class.java)
        .get()

    fun sendFeedback(subject: String, message: String): Single<BaseElberexBean<Int, Any>> {
        // Both fields are trimmed here; the presenter has already refused whitespace-only input.
        return messagesApiService.sendFeedback(subject.trim(), message.trim(), getUserAdditionalInfo())
    }

    /**
     * Each line is a key, a space and a value, ending with a newline. For example, company id 7
     * named Shop gives the first line company_name [7] Shop. A null company name or null user
     * field is formatted as the text null.
     */
    private fun getUserAdditionalInfo(): String {
        val info = StringBuilder()
        val user = userStorage.user
        val configuration = manager.configuration
        val company = configuration.company

        val strCompanyName = "company_name"
        val strCompanyValue = "[%d] %s".format(companyId, company?.name)
        info.append("%s %s".format(strCompanyName, strCompanyValue)).append('\n')

        val strNameValue = "%s %s".format(user.firstName, user.lastName)
        val strName = "User_name"
        info.append("%s %s".format(strName, strNameValue)).append('\n')

        val strEmail = "User_email"
        val strEmailValue = "%s %s".format(strEmail, user.email)
        info.append(strEmailValue).append('\n')

        val strPhone = "User_phone"
        val strPhoneValue = "%s %s".format(strPhone, user.phone)
        info.append(strPhoneValue).append('\n')

        val strPlatform = "platform"
        val strPlatformValue = "%s %s".format(strPlatform, "android_platform")
        info.append(strPlatformValue).append('\n')

        val strVersion = "app_version"
        val strVersionValue = "%s %s".format(strVersion, appVersion)
        info.append(strVersionValue).append('\n')

        val strLogin = "login"
        val strLoginValue = "%s %s".format(strLogin, user.login)
        info.append(strLoginValue).append('\n')

        val strRole = "role"
        // BOSS maps to manager; every other role is reported as employee.
        val strRoleValue = "%s %s".format(strRole, if (user.role == User.Role.BOSS) "manager" else "employee")
        info.append(strRoleValue).append('\n')

        val strManagerEmail = "manager_email"
        val strManagerEmailValue = "%s %s".format(strManagerEmail, user.chief.email)
        info.append(strManagerEmailValue).append('\n')

        // Writes one line per group, keyed by the group's name and followed by its lastGroup's id
        // and name, e.g. Region [12] North.
        for (item in user.groups) {
            val lastGroup = item.lastGroup
            info.append(
                "%s %s".format(
                    item.name,
                    "[%d] %s".format(lastGroup.id, lastGroup.name)
                )
            ).append('\n')
        }
        // Form answers use the same layout, with each answer's own id and value.
        for (item in user.formAnswers) {
            info.append(
                "%s %s".format(
                    item.name,
                    "[%d] %s".format(item.id, item.value)
                )
            ).append('\n')
        }
        // Device details come last, as the text that DeviceInfoProvider returns.
        info.append(deviceInfoProvider.get()).append('\n')
        return info.toString()
    }
}
