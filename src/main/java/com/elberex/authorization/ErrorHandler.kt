package com.elberex.authorization

import android.content.Context
import com.elberex.common_utils.notification.Message
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.CodeException
import javax.inject.Inject

/**
 * The text shown for a sign-in error code: the app's own checks (empty login or password) and
 * the server's codes, as the app's common messages word them (a code they have no words for: the unknown error).
 */
class ErrorHandler @Inject constructor(private val context: Context) {

    fun getStringForErrorWithContext(code: Int): String = when (code) {
        EMPTY_LOGIN -> context.getString(R_2.string.auth_empty_login_error)
        EMPTY_PASSWORD -> context.getString(R_2.string.auth_empty_password_error)
        else -> when (val message = CommonMessage.error(CodeException(code))) {
            is Message.Resource -> context.getString(message.stringId)
            else -> context.getString(R_2.string.auth_unknown_error, code)
        }
    }

    companion object {
        const val EMPTY_LOGIN = 50014
        const val EMPTY_PASSWORD = 50015
    }
}
