/*
 * Turns navigation requests from the sign-in screens into stack operations. The companion's
 * factories build small Navigation objects, and navigate maps each one to setRoot, forward, back
 * with a result, leaving for the main screen, or, for anything else, the base router. Login
 * screens get LOGIN_MARK as they open, so that goBackAndStartLogin can later return to them.
 * startAfterLoginScreen picks the next step from UserVerificationStorage, fetched lazily from the
 * application's assembly. It is called again as steps finish, and calls itself when a groups step
 * has no group to show.
 */
package com.elberex.authorization

import com.elberex.authorization.data.AuthUriDto
import com.elberex.authorization.data.FormSectionDto
import com.elberex.authorization.screens.auth2_screen.OAuth2Arguments
import com.elberex.authorization.screens.auth2_screen.OAuth2WrapperScreen
import com.elberex.authorization.screens.biometric.BiometricScreen
import com.elberex.authorization.screens.edit_password.EditPasswordArguments
import com.elberex.authorization.screens.edit_password.EditPasswordScreen
import com.elberex.authorization.screens.license.LicenseAndroidScreen
import com.elberex.authorization.screens.lock.LoginLockArguments
import com.elberex.authorization.screens.lock.LoginLockScreen
import com.elberex.authorization.screens.login.login_oauth.LoginOAuthScreen
import com.elberex.authorization.screens.login.login_pass.LoginPassScreen
import com.elberex.authorization.screens.login.login_pass.LoginScreenArguments
import com.elberex.authorization.screens.login.login_sms.phone_screen.PhoneLoginScreen
import com.elberex.authorization.screens.login.login_sms.sms_screen.SmsLoginArguments
import com.elberex.authorization.screens.login.login_sms.sms_screen.SmsLoginScreen
import com.elberex.authorization.screens.login.multiple_login.MultipleLoginScreen
import com.elberex.authorization.screens.login_help.LoginHelpArguments
import com.elberex.authorization.screens.login_help.LoginHelpScreen
import com.elberex.authorization.screens.notification_permission.NotificationPermissionScreen
import com.elberex.authorization.screens.registration_screen.RegistrationScreen
import com.elberex.authorization.screens.restore.input_code.InputCodeScreen
import com.elberex.authorization.screens.restore.restore_password.RestorePasswordScreen
import com.elberex.authorization.screens.splash.SplashArguments
import com.elberex.authorization.screens.splash.SplashScreen
import com.elberex.authorization.screens.united_url_login.UnitedUrlScreen
import com.elberex.authorization.screens.verification.code.CodeArguments
import com.elberex.authorization.screens.verification.code.CodeScreen
import com.elberex.authorization.screens.verification.email_or_phone.EmailOrPhoneArguments
import com.elberex.authorization.screens.verification.email_or_phone.EmailOrPhoneScreen
import com.elberex.authorization.screens.verification.form.FormScreen
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownScreen
import com.elberex.authorization.screens.verification.info.group.SelectVerificationGroupScreen
import com.elberex.authorization.screens.verification.password.PasswordArguments
import com.elberex.authorization.screens.verification.password.PasswordScreen
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.BaseRouter
import com.elberex.core.data.ComponentData
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.NotificationPermissionProvider
import com.elberex.core.services.BiometricCheckerService
import com.elberex.router.Router
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.Screen

/**
 * The sign-in flow's router: the screens of authorization, registration, recovery and of the
 * steps after login (licence, missing profile data, fingerprint offer, notification permission),
 * then the main part of the app ([startMainScreen], given by the app's own router).
 */
abstract class AuthRouter(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    /**
     * Callers get Navigation values, not screens. navigate decides how each one changes the stack.
     */
    companion object {
        /**
         * Passes asRoot true, so the splash screen replaces the whole stack.
         */
        fun toSplashScreen(deeplink: String?): Navigation = ToScreen(SplashScreen::class.java, SplashArguments(deeplink), true)
        fun toUnitedUrlScreen(): Navigation = ToScreen(UnitedUrlScreen::class.java, null, true)
        /**
         * Passes false, so navigate forwards the login screen on top of the current stack.
         */
        fun toUnitedLoginScreen(types: List<String>): Navigation = ToLogin(types, false)
        /**
         * Passes true, so navigate makes the login screen the root.
         */
        fun toLoginScreen(types: List<String>): Navigation = ToLogin(types, true)
        /**
         * The value comes from BaseRouter. navigate passes any navigation that is none of the five
         * classes below to super.navigate.
         */
        fun toUpdateScreen(): Navigation = BaseRouter.toUpdateScreen()
        fun toMainScreen(): Navigation = ToMainScreen()
        fun toAfterLoginScreen(): Navigation = ToAfterLoginScreen()
        /**
         * Defaults to false when the caller does not ask for the restore button.
         */
        fun toLoginHelpScreen(isShowRestoreBtn: Boolean = false): Navigation =
            ToScreen(LoginHelpScreen::class.java, LoginHelpArguments(isShowRestoreBtn))
        fun toRestorePassword(): Navigation = ToScreen(RestorePasswordScreen::class.java, null)
        fun toInputCodeScreen(type: String, time: Long): Navigation = ToScreen(InputCodeScreen::class.java, InputCodeScreen.Arguments(type, time))
        /**
         * The argument order differs: EditPasswordArguments takes input before code.
         */
        fun toEditPasswordScreen(type: String, preferredType: String, code: String, input: String): Navigation =
            ToScreen(EditPasswordScreen::class.java, EditPasswordArguments(type, preferredType, input, code))
        /**
         * Only the uri string inside authUri goes into the arguments.
         */
        fun toOAuth2Screen(authUri: AuthUriDto, uri: String, id: Int, item: ComponentData): Navigation =
            ToScreen(OAuth2WrapperScreen::class.java, OAuth2Arguments(authUri.uri, uri, id, item))
        fun toCodeScreen(type: String, inputedAdress: String, currentProgress: Int, maxProgress: Int): Navigation =
            ToScreen(CodeScreen::class.java, CodeArguments(type, inputedAdress, currentProgress, maxProgress))
        /**
         * page is an index. startAfterLoginScreen opens page 0 with a single empty section.
         */
        fun toFormScreen(sections: MutableList<FormSectionDto>, page: Int, currentProgress: Int, maxProgress: Int): Navigation =
            ToScreen(FormScreen::class.java, FormScreen.FormsArguments(sections, page, currentProgress, maxProgress))
        fun toFormGroupScreen(id: Int, title: String): Navigation =
            ToScreen(FormDropDownScreen::class.java, FormDropDownScreen.FormDropDownArguments(id, title))
        /**
         * id and name may be null. navigate hands the result to backWithResult.
         */
        fun backVerificationGroupResult(rootId: Int, id: Int?, name: String?): Navigation =
            BackWithResult(SelectVerificationGroupScreen.ResultArguments(rootId, id, name))
    }

    /**
     * With asRoot true, navigate clears the stack with setRoot; otherwise it pushes with forward.
     */
    class ToScreen(
        val screen: Class<out Screen<*, *, *, *, *>>,
        val args: com.elberex.screens.ScreenArguments?,
        val asRoot: Boolean = false
    ) : LegacyNavigation()

    /**
     * navigate picks the concrete login screen from types and uses canGoBackToPortal to choose
     * between setRoot and forward.
     */
    class ToLogin(val types: List<String>, val canGoBackToPortal: Boolean) : LegacyNavigation()

    class ToMainScreen : LegacyNavigation()

    class ToAfterLoginScreen : LegacyNavigation()

    class BackWithResult(val result: ResultScreenArguments) : LegacyNavigation()

    /**
     * The storage is looked up in the assembly on first use, not at construction, and the same
     * reference is kept afterwards.
     */
    private val verificationStorage: UserVerificationStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
    }

    /** Leaves the sign-in flow for the main part of the app. */
    abstract fun startMainScreen()

    /**
     * Any type not matched below falls through to BaseRouter.navigate.
     */
    override fun navigate(navigation: Navigation) {
        when (navigation) {
            is ToScreen -> if (navigation.asRoot) setRoot(navigation.screen, navigation.args)
            else forward(navigation.screen, navigation.args)
            is ToLogin -> {
                // For example, ["type_sms"] gives PhoneLoginScreen, while any list of two or more
                // gives MultipleLoginScreen.
                val screen = loginScreenOf(navigation.types)
                if (navigation.canGoBackToPortal) setRoot(screen, null) else forward(screen, null)
                // The mark is added after setRoot or forward, so it lands on the login screen just
                // opened. goBackAndStartLogin searches for this mark.
                addMarkToCurrentScreen(LOGIN_MARK)
            }
            is ToMainScreen -> startMainScreen()
            is ToAfterLoginScreen -> startAfterLoginScreen()
            is BackWithResult -> backWithResult(navigation.result)
            else -> super.navigate(navigation)
        }
    }

    /**
     * The next step after a successful sign-in: the licence first, then each missing profile field
     * in the order the server gave them, then the fingerprint offer, then the notification permission
     * (its screen goes on through the splash), then the app itself.
     */
    fun startAfterLoginScreen() {
        // The field list is read once per call. For example, ["email", "password"] gives
        // maxProgress 2, and the first screen is shown as step 1 of 2.
        val screens = verificationStorage.screens
        val maxProgress = screens.size
        when {
            // The licence takes precedence over every missing field.
            verificationStorage.isNeedToAcceptLicense() -> replaceOrRoot(LicenseAndroidScreen::class.java, null)
            // Each call handles only the first listed field; the next call sees whatever the
            // storage lists at that time.
            screens.isNotEmpty() -> when (val field = screens.first()) {
                "email", "phone" -> replaceOrRoot(EmailOrPhoneScreen::class.java, EmailOrPhoneArguments(field, 1, maxProgress))
                ProfileBean.FIELD_PASSWORD -> replaceOrRoot(
                    PasswordScreen::class.java,
                    PasswordArguments(verificationStorage.isFromRegistrationScreen(), 1, maxProgress)
                )
                // The first group id needing verification is passed, with an empty string as the
                // first argument.
                ProfileBean.FIELD_GROUPS -> verificationStorage.groupsIdsForVerification.firstOrNull()?.let {
                    replaceOrRoot(SelectVerificationGroupScreen::class.java, SelectVerificationGroupScreen.Arguments("", it, null))
                } ?: run {
                    // With no group id, the groups field is dropped and the choice is made again.
                    // For example, ["groups", "password"] continues to the password screen with
                    // maxProgress 1.
                    verificationStorage.removeScreen(field)
                    startAfterLoginScreen()
                }
                // The form's answers are loaded by the form screen itself: one page.
                else -> replaceOrRoot(FormScreen::class.java, FormScreen.FormsArguments(mutableListOf(FormSectionDto()), 0, 1, maxProgress))
            }
            // Reached only once there is no licence to accept and no field listed.
            isBiometricOfferNeeded() -> replaceOrRoot(BiometricScreen::class.java, null)
            // The permission screen comes last, just before the main screen.
            !isNotificationPermissionGranted() -> replaceOrRoot(NotificationPermissionScreen::class.java, null)
            else -> startMainScreen()
        }
    }

    /**
     * All three must hold: the user did not just come from the fingerprint screen, the device
     * supports biometrics, and the account has not yet chosen (useBiometricAuth is null).
     */
    private fun isBiometricOfferNeeded(): Boolean {
        val biometric = BaseApp.getApplication().assembly.getInstance(BiometricCheckerService::class.java)
        val account = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).userAccount
        return !verificationStorage.isFromBiometricScreen() && biometric.isBiometricSupported &&
                account.useBiometricAuth == null
    }

    private fun isNotificationPermissionGranted(): Boolean =
        BaseApp.getApplication().assembly.getInstance(NotificationPermissionProvider::class.java).isNotificationPermissionGranted()

    /**
     * On an empty stack the screen becomes the root; otherwise it is pushed with forward, not
     * swapped in.
     */
    private fun replaceOrRoot(screen: Class<out Screen<*, *, *, *, *>>, args: com.elberex.screens.ScreenArguments?) {
        if (isEmpty) setRoot(screen, args) else forward(screen, args)
    }

    /** The types come as "type_login", "type_sms", "type_integration". */
    private fun loginScreenOf(types: List<String>): Class<out Screen<*, *, *, *, *>> =
        if (types.size > 1) MultipleLoginScreen::class.java
        else when (types.firstOrNull()) {
            "type_sms" -> PhoneLoginScreen::class.java
            "type_integration" -> LoginOAuthScreen::class.java
            else -> LoginPassScreen::class.java
        }

    /**
     * Compares by identity with the first entry of the flattened stack. A null screen on an empty
     * stack gives null === null, which is true.
     */
    fun isFirstScreen(screen: Screen<*, *, *, *, *>?): Boolean =
        router.flatten().firstOrNull()?.item === screen

    fun startLoginScreen(login: String? = null) {
        forward(LoginPassScreen::class.java, LoginScreenArguments(login))
    }

    fun startPhoneLoginScreen() {
        forward(PhoneLoginScreen::class.java, null)
    }

    /**
     * resendTime is passed unchanged into SmsLoginArguments.
     */
    fun startSmsLoginScreen(phone: String, resendTime: Int) {
        forward(SmsLoginScreen::class.java, SmsLoginArguments(phone, resendTime))
    }

    fun startOauthListScreen() {
        forward(LoginOAuthScreen::class.java, null)
    }

    fun startRegistrationScreen() {
        forward(RegistrationScreen::class.java, null)
    }

    /**
     * Hands the link, which may be null, to BaseRouter.openLink.
     */
    fun openRegistrationLink(link: String?) {
        openLink(link)
    }

    /**
     * expiresIn is passed into LoginLockArguments unchanged.
     */
    fun startLoginLockScreen(expiresIn: Int) {
        forward(LoginLockScreen::class.java, LoginLockArguments(expiresIn))
    }

    /** Back to the sign-in screen (handing it [result], if any), or a new one when none is open. */
    fun goBackAndStartLogin(result: ResultScreenArguments? = null) {
        // Searches the whole flattened stack, not only the top, for a screen marked by navigate's
        // ToLogin branch.
        val hasLogin = router.flatten().any { it.mark == LOGIN_MARK }
        if (hasLogin) {
            // back pops to the marked screen first, so getCurrentScreen then returns that login
            // screen to receive the result.
            back(LOGIN_MARK)
            result?.let { getCurrentScreen()?.setResultArguments(it) }
        } else {
            // With no login on the stack, the flow restarts from a splash screen that has no
            // deeplink.
            setRoot(SplashScreen::class.java, SplashArguments(null))
        }
    }

}

/**
 * Private to this file. Only navigate sets the mark and only goBackAndStartLogin reads it.
 */
private const val LOGIN_MARK = "router_screen_login"
