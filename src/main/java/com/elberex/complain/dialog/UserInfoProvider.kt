/*
 * Builds a plain-text block describing the stored user, the company and the app, with one key
 * followed by its value per line. getUserInfo reads UserStorage, the configuration and the company
 * id provider at call time, so each call reflects their current state.
 */
package com.elberex.complain.dialog

import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.services.configuration.ConfigurationManager

class UserInfoProvider(
    private val userStorage: UserStorage,
    private val manager: ConfigurationManager,
    private val companyIdProvider: CompanyIdProvider,
    @AppVersion private val appVersion: String
) {
    fun getUserInfo(): String {
        return StringBuilder().apply {
            val user = userStorage.user
            val company = manager.configuration.company

            // Example: company id 12 named Acme gives the line company_name [12] Acme. A null
            // company prints null in place of the name.
            appendLine("%s %s".format("company_name", "[%d] %s".format(companyIdProvider.get(), company?.name)))
            appendLine("%s %s".format("User_name", "%s %s".format(user.firstName, user.lastName)))
            appendLine("%s %s".format("User_email", user.email))
            appendLine("%s %s".format("User_phone", user.phone))
            appendLine("%s %s".format("platform", "android_platform"))
            appendLine("%s %s".format("app_version", appVersion))
            appendLine("%s %s".format("login", user.login))
            // Only User.Role.BOSS maps to manager; every other role is written as employee.
            appendLine("%s %s".format("role", if (user.role == User.Role.BOSS) "manager" else "employee"))
            appendLine("%s %s".format("manager_email", user.chief.email))

            // Adds one line per group and one per form answer, keyed by its name with an id in
            // brackets. For example, a group named Dept whose lastGroup is 3, Sales gives Dept [3]
            // Sales.
            user.groups.forEach { group -> appendLine("%s %s".format(group.name, "[%d] %s".format(group.lastGroup.id, group.lastGroup.name))) }
            user.formAnswers.forEach { answer -> appendLine("%s %s".format(answer.name, "[%d] %s".format(answer.id, answer.value))) }
        }.toString()
    }
}
