/*
 * Feeds the login-by-password screen and stores the account used to sign in. getAuth assembles the
 * screen components from the "login" auth configuration, falling back to default strings, and from
 * the last saved account. loginPasswordRequest sends the credentials with the company id. Both
 * deliver their results through runCoroutineWithEmitter. saveAccount and getUserState read and
 * write the same user storage, and the biometric flag and saved password they handle are what
 * getAuth later shows.
 */
package com.elberex.authorization.screens.login.login_pass

import com.elberex.authorization.AuthStringProivder
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.login.CommonLoginInteractor
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LoginPasswordComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.BiometricCheckerService
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.takeNotEmpty
import java.util.Locale

class LoginPassInteractor : CommonLoginInteractor() {
    private val authStringProvider by lazy { BaseApp.getApplication().assembly.getInstance(AuthStringProivder::class.java) }
    /**
     * Unlike the lazy services above, the company id is resolved once, when the interactor is
     * constructed.
     */
    private val companyId = BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java).get()
    private val biometricCheckerService : BiometricCheckerService by lazy {
        BaseApp.getApplication().assembly.getInstance(BiometricCheckerService::class.java)
    }

    fun loginPasswordRequest(login :String, password : String, emitListener: EmitListener<LoginRequestBean>){
        runCoroutineWithEmitter(emitListener){
            api.loginPassword(login, password, companyId)
        }
    }

    override fun getAuth(emitter: EmitListener<List<ComponentData>>) {
        runCoroutineWithEmitter(emitter){
            val components = ArrayList<ComponentData>()
            // The configuration may have no "login" entry, so each text below falls back to the
            // string provider when it is null or empty.
            val authByType = configurationManager.configuration.getAuthByType("login")
            components += createTitleComponent(authByType?.description.takeNotEmpty() ?: authStringProvider.defaultLoginPassDescription)
            components += ComponentData{
                +TypeStringComponent("login")
                +ButtonComponent(authByType?.buttonLabel?.takeNotEmpty() ?: authStringProvider.defaultLoginButton)
                +DescriptionComponent(authByType?.placeholder?.takeNotEmpty() ?: authStringProvider.defaultLoginPlaceholder)
                // Biometric login is offered only if the device supports it and the account flag
                // is exactly true. A null flag counts as false.
                val account = getLastAccount()
                // The password is pre-filled only when the save checkbox is set and a non-empty
                // password is stored. The third flag is true when the checkbox is set, or when no
                // password is stored and isRootEnabled is false.
                val isBioMetricSupport = biometricCheckerService.isBiometricSupported() && account.useBiometricAuth == true
                +LoginPasswordComponent(account.lastInputedLoginField ?: "",
                    if (account.isSavePasswordCheckBox && !account.password.isNullOrEmpty()) account.password ?:"" else "",
                        (account.password == null && !isRootEnabled) || account.isSavePasswordCheckBox, isBioMetricSupport, account.loginVariants)
                +ItemComponent(account)
            }
            // The emitted list holds two entries: the title first, then the combined login
            // component.
            components
        }
    }

    suspend fun saveAccount(id: Int, login: String?, password: String?, savePass: Boolean) {
        // The new login is lowercased with the default locale. A null login yields a one-element
        // list containing null.
        val newLoginVariant: MutableList<String?> = mutableListOf(login?.toLowerCase(Locale.getDefault()))
        // A login starting with '8' is also matched with that digit replaced by '7'
        login?.let{ str -> str.takeIf {str.isNotEmpty()}?.let {
            // For example, "89001234567" adds "79001234567" as a second variant.
            if (it.first() == '8')
                newLoginVariant.add(it.replaceFirst("8", "7"))
        } }
        val userAccount = userStorage.getUserAccount()
        // The biometric setting is kept only if the login matches a known variant of the stored account
        var useBioMetricAuth: Boolean? = null
        // Stored variants are lowercased with Locale.ROOT and compared against the new ones. Any
        // single match keeps the stored biometric setting.
        if (userAccount.loginVariants.map { it.toLowerCase(Locale.ROOT) }.any { newLoginVariant.contains(it) } ) {
            useBioMetricAuth = userAccount.useBiometricAuth
        }
        // With no match, null is saved as the biometric flag.
        userStorage.saveAccount(id, login, password, savePass, useBioMetricAuth)
    }

    suspend fun getUserState(): UserState {
        val userAccount = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java).getUserAccount()
        // passwordExists is true only when a stored password has at least one character. A null
        // password gives 0, so it is false.
        return UserState(userAccount.isSavePasswordCheckBox, userAccount.password?.length ?: 0 > 0)
     }

    class UserState(val savePass : Boolean, val passwordExists : Boolean)
}
