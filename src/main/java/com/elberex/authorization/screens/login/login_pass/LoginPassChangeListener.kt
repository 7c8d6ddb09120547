package com.elberex.authorization.screens.login.login_pass

/** Told which row holds the login and password fields, to hide or clear the password. */
interface LoginPassChangeListener {

    fun setLoginPassProvider(provider: LoginPassProvider)

    interface LoginPassProvider {
        fun hidePassword()
        fun clearPassword()
    }
}
