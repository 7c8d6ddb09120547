package com.elberex.core.services.configuration.data

import java.io.Serializable

/**
 * One rule of the company's password policy: a regular expression with its hint, or a rule that
 * the password must not contain the user's login, name, e-mail or phone (flags 1/0). [success]
 * is the rule's state after a check.
 */
class PasswordPolicyDTO(
    val type: String?,
    val hint: String?,
    val value: String? = null,
    val useLogin: Int? = null,
    val useFirstName: Int? = null,
    val useLastName: Int? = null,
    val useEmail: Int? = null,
    val usePhone: Int? = null,
    val success: Int = 0
) : Serializable
