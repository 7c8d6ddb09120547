/*
 * Supplies the localized labels that PasswordChecker.mapAdditionalOptions joins into a rule's
 * text, reading each string from the given Context's resources on every call, so labels follow the
 * resources current at that moment.
 */
package com.elberex.core.view.password_rules

import android.content.Context
import com.elberex.core.R_2

class PasswordRulesStringKeysProvider(private val context: Context) {

    fun getLogin(): String {
        return context.getString(R_2.string.common_login_whom_text)
    }

    fun getFirstName(): String {
        return context.getString(R_2.string.common_name_whom_text)
    }

    fun getLastName(): String {
        return context.getString(R_2.string.common_surname_whom_text)
    }

    fun getPhone(): String {
        return context.getString(R_2.string.common_phone_whom_text)
    }

    fun getEmail(): String {
        return context.getString(R_2.string.common_email_whom_text)
    }

    fun getPasswordNotMatchText(): String {
        return context.getString(R_2.string.auth_pass_cannot_match_text)
    }
}
