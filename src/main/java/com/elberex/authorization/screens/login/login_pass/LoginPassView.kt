/*
 * Displays the login screen for LoginPassPresenter. It builds the LoginPassAdapter and forwards
 * the presenter's requests to hide or clear the password to a provider registered through
 * setLoginPassProvider. Until a provider is registered, those requests do nothing.
 */
package com.elberex.authorization.screens.login.login_pass

import com.elberex.authorization.R
import com.elberex.authorization.screens.login.CommonLoginView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Реализация отображения логина
 */
class LoginPassView : CommonLoginView(), LoginPassChangeListener {

    private var loginPassProvider: LoginPassChangeListener.LoginPassProvider? = null

    override fun createAdapter(): LoginPassAdapter {
        return LoginPassAdapter(this, presenter)
    }

    override fun getPresenter(): LoginPassPresenter {
        return super.getPresenter() as LoginPassPresenter
    }

    override fun setLoginPassProvider(provider: LoginPassChangeListener.LoginPassProvider) {
        loginPassProvider = provider
    }

    fun hidePassword() {
        loginPassProvider?.hidePassword()
    }

    fun clearPassword() {
        loginPassProvider?.clearPassword()
    }

    /**
     * Показать ошибку безопасности
     */
    fun showSecurityError() {
        // The OK button has no listener, so it only closes the dialog and leaves the save-password
        // choice unchanged.
        MaterialAlertDialogBuilder(context).apply {
            setMessage(R.string.auth_save_pass_root_device_alert_text)
            setPositiveButton(android.R.string.ok, null)
            show()
        }
    }
}
