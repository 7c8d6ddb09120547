package com.elberex.user_api.data

import com.elberex.user_api.data.model.UserModel

/**
 * The signed-in user: signs in by password, SMS code, OAuth or registration (storing the tokens
 * and the profile), and reads or refreshes the stored profile.
 */
interface UserRepository {

    suspend fun loginByPass(companyId: Int, login: String, password: String): UserModel

    suspend fun loginBySms(companyId: Int, phone: String, code: String): UserModel

    suspend fun loginByOauth(companyId: Int, args: Map<String, Any>): UserModel

    suspend fun register(companyId: Int, login: String): UserModel

    /** The stored user; fetched from the server first when none is stored. */
    suspend fun getUser(): UserModel

    /** Loads the profile from the server and stores it; failures are swallowed. */
    suspend fun fetch(withGroups: Boolean)
}
