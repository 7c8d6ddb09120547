/*
 * Sends sign-in, registration, domain and settings moments as fixed-name events to the
 * AnalyticManager, and starts and stops loading spans on the PerformanceManager. Both are fetched
 * lazily from the application's assembly, so the lookup happens at the first event, not at
 * construction. Values of any type are sent as their text, and null becomes "".
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of sign-in, registration and portal domains.
 */
@Singleton
class AuthAnalyticService @Inject constructor() {

    /**
     * The assembly must hold an AnalyticManager by the first event; `by lazy` then keeps that one
     * instance for later calls.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }
    private val performance by lazy { BaseApp.getApplication().assembly.getInstance(PerformanceManager::class.java) }

    fun sendEmailValidationSkipEvent() {
        tracker.sendAction("email_validation_skip")
    }

    fun sendPhoneValidationSkipEvent() {
        tracker.sendAction("phone_validation_skip")
    }

    fun sendVerificationPasswordEvent() {
        tracker.sendAction("verification_password")
    }

    fun startLoadingPerformanceEvent(value: Any?) {
        // stopLoadingPerformanceEvent builds an equal Metric, because it is a data class equal by
        // name and type; this lets a tracker that keys spans by metric pair the two calls. The
        // value goes as a "value" attribute, for example 12 as "12".
        performance.startEvent(Metric("auth", "loading_performance"), "value" to (value?.toString() ?: ""))
    }

    fun stopLoadingPerformanceEvent(value: Any?) {
        performance.stopEvent(Metric("auth", "loading_performance"), "value" to (value?.toString() ?: ""))
    }

    fun startLoadingConfigEvent() {
        // Without pairs the vararg form passes an empty attribute map to every tracker.
        performance.startEvent(Metric("auth", "loading_config"))
    }

    fun stopLoadingConfigEvent() {
        performance.stopEvent(Metric("auth", "loading_config"))
    }

    fun sendBiometricSetupCompleteEvent() {
        tracker.sendAction("biometric_setup_complete")
    }

    fun sendBiometricSkipEvent() {
        tracker.sendAction("biometric_skip")
    }

    fun sendRegisterSuccessEvent() {
        tracker.sendAction("register_success")
    }

    fun sendRegisterLoginSuccessEvent() {
        tracker.sendAction("register_login_success")
    }

    fun sendAuthSuccessEvent() {
        tracker.sendAction("auth_success")
    }

    fun sendSettingsChangeLanguageInterfaceEvent() {
        tracker.sendAction("settings_change_language_interface")
    }

    fun sendOauthError(value: Any?, value2: Any?) {
        // Two attributes are sent. For example, sendOauthError(404, null) sends value "404" and
        // value2 "".
        tracker.sendAction("oauth_error", Attribute("value", value?.toString() ?: ""), Attribute("value2", value2?.toString() ?: ""))
    }

    fun sendOauthSslError(value: Any?) {
        tracker.sendAction("oauth_ssl_error", Attribute("value", value?.toString() ?: ""))
    }

    fun sendOauthConsoleError(value: Any?, value2: Any?) {
        // Same two-attribute shape as oauth_error, under its own event name.
        tracker.sendAction("oauth_console_error", Attribute("value", value?.toString() ?: ""), Attribute("value2", value2?.toString() ?: ""))
    }

    fun sendHowToSigninEvent() {
        tracker.sendAction("how_to_signin")
    }

    fun sendClickOnDomainEvent() {
        tracker.sendAction("click_on_domain")
    }

    fun sendDeleteDomainEvent() {
        tracker.sendAction("delete_domain")
    }

    fun sendCancelDeleteDomainEvent() {
        tracker.sendAction("cancel_delete_domain")
    }

    fun sendCorrectDomainEvent() {
        tracker.sendAction("correct_domain")
    }

    fun sendIncorrectDomainEvent() {
        tracker.sendAction("incorrect_domain")
    }

    fun sendLogoutEvent() {
        tracker.sendAction("logout")
    }

    /**
     * Both flags travel as "true" or "false". For example, isSavePassword true with password ""
     * sends save_password "true" and has_password "false".
     */
    fun sendLoginGetSavePasswordEvent(isSavePassword: Boolean, password: String) {
        // Only whether a saved password exists is sent, never the password itself.
        tracker.sendAction("login_saved_password", Attribute("save_password", isSavePassword.toString()), Attribute("has_password", password.isNotEmpty().toString()))
    }

    fun sendPassSaveEvent() {
        tracker.sendAction("password_save")
    }

    fun sendAuthWithBiometricEvent() {
        tracker.sendAction("auth_with_biometric")
    }

    /**
     * Unlike login_saved_password, this sends only the user's choice, under the event name
     * login_save_password.
     */
    fun setLoginSavePasswordEvent(isSavePassword: Boolean) {
        tracker.sendAction("login_save_password", Attribute("save_password", isSavePassword.toString()))
    }
}
