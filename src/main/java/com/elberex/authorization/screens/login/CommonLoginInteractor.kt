/*
 * Shared base for the login screen interactors. It pulls its collaborators from the application
 * assembly, keeps tokens and profile markers across sessions, and builds title and registration UI
 * components from the server configuration. Subclasses implement getAuth to emit their own screen
 * components. After a successful login, saveLoginBean stores the session, while clearLoginData
 * removes only the tokens. A company switch is detected by comparing currentCompanyId with the
 * stored oldCompanyId, and updateCurrentCompany makes the two equal again.
 */
package com.elberex.authorization.screens.login

import com.elberex.authorization.AuthStringProivder
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.services.AuthAndroidContextInteractorService
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsTitleComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.LoginBean
import com.elberex.core.data.beans.ProfileDataBean
import com.elberex.core.data.db.ProfileDataProvider
import com.elberex.core.data.user.UserAccount
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.providers.DomainProvider
import com.elberex.core.services.BiometricCheckerService
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.LicenseStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.takeNotEmpty
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.screens.types.base.interactor.Interactor

abstract class CommonLoginInteractor :
    Interactor() {

    /**
     * Each collaborator is fetched from the assembly only on first access, so creating an
     * interactor does not touch the assembly until a member needs it.
     */
    private val domainProvider: DomainProvider by lazy { BaseApp.getApplication().getAssembly().getInstance(DomainProvider::class.java) }
    protected val authStorage: AuthStorage by lazy { BaseApp.getApplication().getAssembly().getInstance(AuthStorage::class.java) }
    protected val store by lazy {
        BaseApp.getApplication().getAssembly().getInstance(KeyValueStore::class.java)
    }
    protected val api: AuthRetrofitInteractorService by lazy {
        BaseApp.getApplication().getAssembly().getInstance(AuthRetrofitInteractorService::class.java)
    }
    private val licenseStorage: LicenseStorage by lazy { BaseApp.getApplication().getAssembly().getInstance(LicenseStorage::class.java) }
    private val profileDataProvider: ProfileDataProvider by lazy { BaseApp.getApplication().getAssembly().getInstance(ProfileDataProvider::class.java) }
    protected val userStorage: UserStorage by lazy { BaseApp.getApplication().getAssembly().getInstance(UserStorage::class.java) }
    protected val stringProvider: AuthStringProivder by lazy {
        BaseApp.getApplication().getAssembly().getInstance(AuthStringProivder::class.java)
    }
    protected val configurationManager: ConfigurationManager by lazy { BaseApp.getApplication().getAssembly().getInstance(ConfigurationManager::class.java) }
    private val contextInteractorService: AuthAndroidContextInteractorService by lazy { BaseApp.getApplication().getAssembly().getInstance(AuthAndroidContextInteractorService::class.java) }
    private val biometricCheckerService: BiometricCheckerService by lazy { BaseApp.getApplication().getAssembly().getInstance(BiometricCheckerService::class.java) }

    val isOnline: Boolean
        get() = contextInteractorService.isOnline

    val oldCompanyId: Int
        get() = authStorage.oldCompanyId

    /**
     * This is resolved from the assembly on every read and is not cached, so it always reflects
     * what CompanyIdProvider currently returns.
     */
    val currentCompanyId: Int
        get() = BaseApp.getApplication().getAssembly().getInstance(CompanyIdProvider::class.java).get()

    fun saveBooleanToStore(field: String, value: Boolean) {
        store.setBoolean(field, value)
    }

    fun getLastAccount(): UserAccount {
        return userStorage.userAccount
    }

    fun getBooleanFromStore(field: String): Boolean {
        return store.getBoolean(field)
    }

    /**
     * A caller that passes no default gets -1 back whenever the store returns the default value.
     */
    fun getIntFromStore(field: String, defaultValue: Int = -1): Int {
        return store.getInt(field, defaultValue)
    }

    abstract fun getAuth(emitter: EmitListener<List<ComponentData>>)

    /**
     * Both lookups run inside the emitter's coroutine, and the pair is ordered as the current
     * company's domain first and the old company's domain second.
     */
    fun getDomains(
        currentCompanyId: Int,
        oldCompanyId: Int,
        emitter: EmitListener<Pair<String, String>>
    ) {
        emitter.runCoroutineWithEmitter {
            domainProvider.getObject(currentCompanyId).domain to
                    domainProvider.getObject(oldCompanyId).domain
        }
    }

    /**
     * Writes happen in a fixed order: tokens, then the verified flag, license, previous login and
     * id, the profile record and finally the user. License acceptance is only ever set here and
     * never cleared, so any nonzero isNeedLicenseAgree leaves the earlier license state unchanged.
     */
    suspend fun saveLoginBean(bean: LoginBean, authType: String?) {
        authStorage.accessToken = bean.access_token
        authStorage.refreshToken = bean.refresh_token

        store.setInt("verified", bean.profile.verified)

        if (bean.profile.isNeedLicenseAgree == 0) {
            licenseStorage.setLicenseAccepted()
        }

        // These two keys keep the last login and id so they are still available after
        // clearLoginData, which does not touch them.
        store.setString("SP_PREVIOUS_LOGIN", bean.profile.login)
        store.setInt("SP_PREVIOUS_ID", bean.profile.id)

        profileDataProvider.addObject(ProfileDataBean(bean.profile.id, bean.profile.chief, bean.profile.formAnswers))
        userStorage.saveUser(bean.profile, authType)
    }

    /**
     * Only the two tokens are blanked. The verified flag, the previous login keys, the profile
     * record and the saved user stay in place.
     */
    fun clearLoginData() {
        authStorage.accessToken = ""
        authStorage.refreshToken = ""
    }

    /**
     * After this call oldCompanyId equals currentCompanyId, so a comparison of the two reports no
     * change until the provider returns a different id.
     */
    fun updateCurrentCompany() {
        authStorage.oldCompanyId = currentCompanyId
    }

    val isRootEnabled: Boolean
        get() {
            return contextInteractorService.isRootEnabled
        }

    fun createTitleComponent(
        description: String? = null
    ): ComponentData {
        val settings = configurationManager.configuration.settings
        val textGreeting = settings["text_greeting"]
        val companyName = settings["company_name"]

        return ComponentData {
            +IsTitleComponent

            // Falls back to the default portal greeting when no custom greeting is configured
            val title = when {
                // Example: a greeting of "Hi" with an empty company name gives "Hi". An empty
                // greeting with company "X" gives the default portal text, a newline, then "X".
                // Both set gives "Hi\nX".
                textGreeting.isNullOrEmpty() && companyName.isNullOrEmpty() -> {
                    stringProvider.enterStudyPortal
                }
                textGreeting.isNullOrEmpty() -> "${stringProvider.enterStudyPortal}\n$companyName"
                companyName.isNullOrEmpty() -> textGreeting
                else -> "$textGreeting\n$companyName"
            }

            +TitleComponent(title)
            // The description component is skipped only for null, so an empty string still adds an
            // empty description.
            description?.let { +DescriptionComponent(description) }
        }
    }

    fun createRegistrationButtonComponent(): ComponentData {
        return ComponentData {
            // Each field falls back to its default string when the registration block or the field
            // is null, or when takeNotEmpty returns null.
            val title = configurationManager.configuration.registration?.name?.takeNotEmpty()
                ?: stringProvider.defaultRegistrationTitle
            val description =
                configurationManager.configuration.registration?.description?.takeNotEmpty()
                    ?: stringProvider.defaultRegistrationDescription

            +TitleComponent(title)
            +DescriptionComponent(description)
        }
    }

    suspend fun registrationRequest(): LoginRequestBean {
        // Sends null as the first argument together with the current company id.
        return api.registration(null, currentCompanyId)
    }

    suspend fun syncSettings() {
        configurationManager.updateConfiguration()
    }

    /**
     * True only for exactly one configured auth type, so both zero and several types give false.
     */
    val isSingleAuthType: Boolean
        get() = configurationManager.configuration.authTypes.size == 1

    fun isBiometricLoginAvailable(account: UserAccount): Boolean {
        // The reset runs on every call, before any condition is checked. All five conditions must
        // hold. A null useBiometricAuth counts as disabled, and a null or empty login fails the
        // check.
        biometricCheckerService.tryResetBiometricShown()
        return biometricCheckerService.isBiometricSupported
                && account.useBiometricAuth == true
                && account.login?.isNotEmpty() == true
                && userStorage.isLogoutByUser().not()
                && userStorage.biometryWasShown.not()
    }

    fun isLoginPassEnabled(): Boolean {
        // Matches the type string "login" exactly. An empty authTypes list gives false.
        return configurationManager.configuration.authTypes.any { it.type == "login" }
    }

    /** The self-registration page that the server gives in the company's registration settings. */
    fun getRegistrationLink(): String? = configurationManager.configuration.registration?.link
}
