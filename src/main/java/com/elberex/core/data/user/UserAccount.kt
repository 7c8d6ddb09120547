package com.elberex.core.data.user

/**
 * The stored account of the current company, for the login screen: saved credentials, the
 * settings chosen at the last login and the login variants (login, phone, e-mail) it accepts.
 */
class UserAccount(
    val id: Int,
    val login: String,
    val password: String?,
    val isSavePasswordCheckBox: Boolean,
    val useBiometricAuth: Boolean?,
    val lastInputedLoginField: String?,
    val loginVariants: List<String>
)
