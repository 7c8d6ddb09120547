package com.elberex.profile.screens.edit

/** The messages of the profile's edit screens that the resource manager turns into text. */
enum class Texts {
    ERROR_OF_NETWORK,
    ERROR_SAVING_PROFILE,
    ERROR_OF_MAINTENANCE,
    PROFILE_WAS_CHANGED,
    ERROR_INCORRECT_PASSWORD,
    ERROR_PASSWORD_IS_NOT_NEW,
    ERROR_PASSWORD_MATCHES_LOGIN_OR_EMAIL,
    PASSWORD_HINT,
    USER_WRONG_PASSWORD
}
