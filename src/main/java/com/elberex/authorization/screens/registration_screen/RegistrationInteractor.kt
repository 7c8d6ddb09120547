/*
 * Holds the persistence and network steps of login and registration. Every collaborator is fetched
 * once from the application's assembly when the interactor is constructed. saveLoginBean spreads
 * one login result over token storage, the key-value store, license storage, the profile data
 * provider and user storage. registrationRequest sends the login together with the company id.
 */
package com.elberex.authorization.screens.registration_screen

import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.services.AuthAndroidContextInteractorService
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.GroupBean
import com.elberex.core.data.api.LoginBean
import com.elberex.core.data.beans.ProfileDataBean
import com.elberex.core.data.db.ProfileDataProvider
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.LicenseStorage
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class RegistrationInteractor @Inject constructor() : Interactor() {
    private val authStorage =
        BaseApp.getApplication().assembly.getInstance(
            AuthStorage::class.java
        )
    private val userStorage: UserStorage =
        BaseApp.getApplication().assembly.getInstance(
            UserStorage::class.java
        )
    private val store: KeyValueStore =
        BaseApp.getApplication().assembly.getInstance(
            KeyValueStore::class.java
        )
    private val contextInteractorService: AuthAndroidContextInteractorService =
        BaseApp.getApplication().assembly.getInstance(
            AuthAndroidContextInteractorService::class.java
        )
    private val licenseStorage =
        BaseApp.getApplication().assembly.getInstance(
            LicenseStorage::class.java
        )
    /**
     * The company id is read once at construction, so the token save and the registration request
     * both use that value.
     */
    private val companyId: Int =
        BaseApp.getApplication().assembly.getInstance(
            CompanyIdProvider::class.java
        ).get()
    private val profileDataProvider: ProfileDataProvider =
        BaseApp.getApplication().assembly.getInstance(
            ProfileDataProvider::class.java
        )
    private val api: AuthRetrofitInteractorService =
        BaseApp.getApplication().assembly.getInstance(
            AuthRetrofitInteractorService::class.java
        )

    /**
     * Both tokens are cleared by writing empty strings, not by removing them.
     */
    fun clearTokens() {
        authStorage.accessToken = ""
        authStorage.refreshToken = ""
    }

    /**
     * Writes tokens first, then the old company id, the verified flag, license state, the
     * previous-login keys, profile data and finally the user record. Because every step is a
     * separate write, a failure partway leaves the earlier writes in place.
     */
    suspend fun saveLoginBean(loginBean: LoginBean) {
        authStorage.accessToken = loginBean.access_token
        authStorage.refreshToken = loginBean.refresh_token
        authStorage.setOldCompanyId(companyId)
        store.setInt("verified", loginBean.profile.verified)
        // Only a value of 0 marks the license as accepted. Any other value, for example 1, writes
        // nothing and does not reset an earlier acceptance.
        if (loginBean.profile.isNeedLicenseAgree == 0) {
            licenseStorage.setLicenseAccepted()
        }
        // These two keys keep the login and id of the account that signed in last.
        store.setString("SP_PREVIOUS_LOGIN", loginBean.profile.login)
        store.setInt("SP_PREVIOUS_ID", loginBean.profile.id)
        profileDataProvider.addObject(
            ProfileDataBean(
                loginBean.profile.id, loginBean.profile.chief,
                loginBean.profile.formAnswers
            )
        )
        userStorage.saveUser(
            loginBean.profile,
            "login"
        )
    }

    fun saveAccount(id: Int, login: String?, password: String?, savePass: Boolean) {
    }

    fun isOnline(): Boolean {
        return contextInteractorService.isOnline
    }

    /**
     * Returns an empty string when either the group or its name is null, so callers never receive
     * null.
     */
    private fun getGroupNameSafe(g: GroupBean?): String {
        return if (g == null || g.name == null) "" else g.name
    }

    /**
     * The login may be null and is passed through as given, along with the company id from
     * construction.
     */
    suspend fun registrationRequest(login: String?): LoginRequestBean {
        return api.registration(login, companyId)
    }
}
