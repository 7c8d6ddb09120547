/*
 * Keeps the current user's record for the active company cached in memory and copies changes into
 * it from profile data, login and account input before persisting them through UserProvider.
 * Nearly every member starts with getUserTable, which reloads the cache when the company changes,
 * so reads and writes always target the current company's user. Some setters persist through a
 * dedicated provider call, some save the whole record with addObject, and some (biometryWasShown,
 * lastInputedLoginField, the logout flag) only change memory. getUser and userAccount turn the
 * cached record into view models for callers.
 */
package com.elberex.core.data.user

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.providers.UserProvider
import com.elberex.core.services.auth.AuthStorage

import java.sql.SQLException
import java.util.Locale

import javax.inject.Singleton

@Singleton
class UserStorage {
    var isBiometricWasShownOptionReset: Boolean = false
    private var userData: UserTable? = null
    private val userProvider: UserProvider = BaseApp.getApplication().assembly.getInstance(UserProvider::class.java)
    private val companyIdProvider: CompanyIdProvider = BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java)

    /**
     * Resolved on first use, such as the first isLoggedIn read, not when this object is built.
     */
    private val authStorage: AuthStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(AuthStorage::class.java)
    }

    /**
     * The default is read on every call, so switching companies reloads the cache. For example, if
     * the cached record has companyId 3 and the provider now returns 5, the record for 5 is
     * fetched. When the provider returns nothing, a fresh UserTable is returned but not cached, so
     * edits made to it are lost on the next call.
     */
    fun getUserTable(companyId: Int = companyIdProvider.get()): UserTable {
        val data = userData
        if (data == null) {
            userData = userProvider.getByCompanyId(companyId)
        } else if (data.companyId != companyId) {
            userData = userProvider.getByCompanyId(companyId)
        }
        return userData ?: UserTable()
    }

    /**
     * Copies the profile fields onto the cached record and saves it whole. Password, auth type,
     * biometric and rating fields keep their cached values.
     */
    suspend fun saveUser(userTable: UserTable) {
        val user = getUserTable()
        user.companyId = companyIdProvider.get()
        user.id = userTable.id
        user.login = userTable.login
        user.firstName = userTable.firstName
        user.lastName = userTable.lastName
        user.email = userTable.email
        user.phone = userTable.phone
        user.avatar = userTable.avatar
        user.groups = userTable.groups
        user.userType = userTable.userType
        user.isEmailVerified = userTable.isEmailVerified
        user.allowSkipMaterials = userTable.allowSkipMaterials
        user.chiefName = userTable.chiefName
        user.chiefPhone = userTable.chiefPhone
        user.chiefEmail = userTable.chiefEmail
        user.formAnswers = userTable.formAnswers
        user.isGroupManager = userTable.isGroupManager

        commitUser(user)
    }

    /**
     * Null strings become "", except chiefName, which may stay null.
     */
    suspend fun saveUser(dto: ProfileBean, authType: String?) {
        val user = getUserTable()

        user.companyId = companyIdProvider.get()
        user.id = dto.id
        user.login = dto.login?: ""
        user.firstName = dto.firstName?: ""
        user.lastName = dto.lastName?: ""
        user.email = dto.email?: ""
        user.phone = dto.phone?: ""
        user.avatar = FileModel(dto.avatar)
        user.groups = dto.groups?.let { ArrayList(it) }
        user.userType = dto.userType
        // True only when needVerify is present and its userFields does not list "email". A missing
        // needVerify gives false.
        user.isEmailVerified = dto.needVerify?.let { !it.userFields.contains("email") } ?: false
        user.allowSkipMaterials = dto.allowSkipMaterial
        user.chiefName = dto.chief?.name
        user.chiefPhone = dto.chief?.phone ?: ""
        user.chiefEmail = dto.chief?.email ?: ""
        user.authType = authType ?: ""
        user.formAnswers = dto.formAnswers?.map {
            UserTable.FormAnswer(
                id = it.id,
                name = it.name,
                answer = it.answer,
                order = it.order
            )
        } ?: emptyList()
        // Only the value 1 counts as a manager; 0, other values and null give false.
        user.isGroupManager = dto.isGroupManager?.let { it == 1 } ?: false

        commitUser(user)
    }

    /**
     * The setter changes only the cached record and never persists it.
     */
    var biometryWasShown: Boolean
        get() = getUserTable().biometryWasShown
        set(value) {
            getUserTable().biometryWasShown = value
        }

    fun setFirstAndLastName(firstName: String?, lastName: String?) {
        val user = getUserTable()
        // A null first name changes nothing. A null last name keeps the new first name in memory
        // only, because the provider write below is skipped.
        if (firstName == null) return
        user.firstName = firstName
        if (lastName == null) return
        user.lastName = lastName
        userProvider.setAuthData(user.id, companyIdProvider.get(), user.login, user.password,
                user.savePassword, user.useBiometricAuth)
    }

    fun resetBiometricShown() {
        // Rewrites every stored user record with the flag cleared, not just the current one.
        userProvider.set(userProvider.list.map { it.apply { biometryWasShown = false } })
    }

    fun getUser(): User {
        val user = getUserTable()
        // userType 1 maps to BOSS and any other value maps to USER. A null groups list becomes
        // empty.
        return User(user.id, user.login, user.firstName, user.lastName,
                user.email, user.phone, user.avatar,
                user.groups ?: emptyList(),
                if (user.userType == 1) User.Role.BOSS else User.Role.USER,
                user.isEmailVerified, user.allowSkipMaterials,
                Chief(user.chiefName, user.chiefPhone, user.chiefEmail),
                user.savePassword, user.useBiometricAuth,
                // the place only counts when a rating is set
                user.ratingId?.let { user.ratingPlace },
                user.ratingPoints,
                user.formAnswers.map {
                    User.FormAnswer(
                        id = it.id,
                        name = it.name,
                        answer = it.answer,
                        order = it.order
                    )
                },
                user.isGroupManager
                )
    }

    /**
     * Logged in means the auth storage holds a non-empty access token.
     */
    val isLoggedIn: Boolean
        get() = !authStorage.accessToken.isNullOrEmpty()

    private suspend fun commitUser(user: UserTable) {
        userProvider.addObject(user)
    }

    val lastAuthType: String?
        get() = userProvider.getLastAuthType(companyIdProvider.get())

    /**
     * If the id matches the cached user, its credentials are updated and persisted. Otherwise a
     * new record is saved with these credentials and the cache is left alone. A null login or
     * password keeps the existing value.
     */
    suspend fun saveAccount(id: Int, login: String?, password: String?, savePassword: Boolean, useBiometric: Boolean?) {
        val userData = getUserTable()
        if (id == userData.id) {
            userData.companyId = companyIdProvider.get()
            userData.login = login ?: userData.login
            userData.password = password ?: userData.password
            userData.savePassword = savePassword
            userData.useBiometricAuth = useBiometric
            userProvider.setAuthData(id, userData.companyId, userData.login, userData.password,
                    userData.savePassword, userData.useBiometricAuth)
        } else {
            val user = UserTable()
            user.companyId = companyIdProvider.get()
            user.id = id
            user.login = login ?: user.login
            user.password = password ?: user.password
            user.savePassword = savePassword
            user.useBiometricAuth = useBiometric
            commitUser(user)
        }
    }

    /**
     * Kept only in memory, so it resets when this object is recreated.
     */
    var isLogoutByUser: Boolean = false

    /** The same as reading [isLogoutByUser], for callers that call it as a getter. */
    @JvmName("logoutByUserOf")
    fun isLogoutByUser(): Boolean = isLogoutByUser

    /** The same as setting [isLogoutByUser], for callers that call it as a setter. */
    @JvmName("updateLogoutByUser")
    fun setLogoutByUser(value: Boolean) {
        isLogoutByUser = value
    }

    @Throws(SQLException::class)
    suspend fun clearPassword() {
        val data = getUserTable()
        data.savePassword = false
        userProvider.setSavePassword(data.id, data.savePassword)
    }

    @Throws(SQLException::class)
    suspend fun setPassword(newPassword: String?) {
        val data = getUserTable()
        data.password = newPassword ?: data.password
        userProvider.setPassword(data.id, data.password)
    }

    suspend fun setUseBiometric(useBiometric: Boolean?) {
        val data = getUserTable()
        data.useBiometricAuth = useBiometric
        userProvider.setUseBioAuth(data.id, data.useBiometricAuth)
    }

    fun setLastInputedLoginField(value: String) {
        getUserTable().lastInputedLoginField = value
    }

    val userAccount: UserAccount
        get() {
            val userData = getUserTable()
            val logins = ArrayList<String?>()
            val userLogin = userData.login
            val userPhone = userData.phone
            val userEmail = userData.email
            logins.add(userLogin.lowercase(Locale.getDefault()))
            logins.add(userPhone)
            logins.add(userEmail.lowercase(Locale.getDefault()))
            return UserAccount(
                    userData.id,
                    userLogin,
                    userData.password,
                    userData.savePassword,
                    userData.useBiometricAuth,
                    userData.lastInputedLoginField, logins.filterNotNull())
        }

    val userId: Int
        get() = getUserTable().id

    /** The same as [userAccount], for callers that call it as a getter. */
    @JvmName("userAccountOf")
    fun getUserAccount(): UserAccount = userAccount

    /** The same as setting [biometryWasShown], for callers that call it as a setter. */
    @JvmName("updateBiometryWasShown")
    fun setBiometryWasShown(value: Boolean) {
        biometryWasShown = value
    }

    /** The current user; the same as [getUser], for callers that read it as a property. */
    val user: User
        @JvmName("currentUser") get() = getUser()

    var avatar: FileModel?
        @JvmName("currentAvatar") get() = getUserTable().avatar
        /**
         * A null value is ignored. Otherwise the avatar is persisted through setAvatar.
         */
        @JvmName("updateAvatar") set(value) {
            value?.let { setAvatar(it) }
        }

    var lastInputedLoginField: String
        @JvmName("currentLastInputedLoginField") get() = getUserTable().lastInputedLoginField
        /**
         * Only the cached record changes; nothing is written to the provider.
         */
        @JvmName("updateLastInputedLoginField") set(value) = setLastInputedLoginField(value)

    /**
     * A null place or null points is stored as 0. A null ratingId is kept, and that is what makes
     * getUser report no place.
     */
    fun setRating(ratingId: Int?, place: Int?, points: Int?) {
        val userData = getUserTable()
        userData.ratingId = ratingId
        userData.ratingPlace = place ?: 0
        userData.ratingPoints = points ?: 0
        userProvider.setRating(userData.id, userData.ratingId, userData.ratingPlace, userData.ratingPoints)
    }

    fun setAvatar(avatar: FileModel) {
        val userData = getUserTable()
        userData.avatar = avatar
        userProvider.setAvatar(userData.id, userData.avatar)
    }
}
