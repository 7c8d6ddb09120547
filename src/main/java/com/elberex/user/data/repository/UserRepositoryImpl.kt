/*
 * Turns login, registration and profile responses from the user network API into a stored user
 * record and a UserModel. Each login or register call sends its request object, and a success
 * payload goes through storeUser, which writes the tokens, settings timestamp and company id into
 * AuthStorage, converts the profile with toTable, saves it through UserStorage and returns toModel
 * of it. getUser reads the stored table and calls fetch first when no user is stored. Group trees
 * are mapped recursively between the DTO, GroupBean and UserModel.Group forms.
 */
package com.elberex.user.data.repository

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.data.api.GroupBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.data.user.UserTable
import com.elberex.core.services.CodeException
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.toInt
import com.elberex.user.data.network.LoginOauthPostDto
import com.elberex.user.data.network.LoginPasswordPostDto
import com.elberex.user.data.network.LoginSmsPostDto
import com.elberex.user.data.network.RegisterPostDto
import com.elberex.user.data.network.api.UserNetworkApi
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.data.model.UserModel
import com.elberex.user_api.data.network.UserAuthDto
import com.elberex.user_api.data.network.UserDto
import com.elberex.user_api.data.network.UserGroupDto
import kotlin.coroutines.cancellation.CancellationException

class UserRepositoryImpl(
    private val db: UserStorage,
    private val authStorage: AuthStorage,
    private val network: UserNetworkApi
) : UserRepository{

    @Throws(CodeException::class)
    override suspend fun loginByPass(companyId: Int, login: String, password: String): UserModel {
        val response = network.loginPassword(
            LoginPasswordPostDto(companyId, login, password)
        )

        // The throw is reached both when success is null and when storeUser returns null because
        // the payload has no profile; in that second case the tokens are already written. A
        // missing error object gives code 0 and a null message.
        return response.success?.let {
            storeUser(companyId, it)
        } ?: throw CodeException(response.error?.code ?: 0, response.error?.message)
    }

    @Throws(CodeException::class)
    override suspend fun loginBySms(
        companyId: Int,
        phone: String,
        code: String
    ): UserModel {
        val response = network.loginSms(
            LoginSmsPostDto(companyId, phone, code)
        )

        return response.success?.let {
            storeUser(companyId, it)
        } ?: throw CodeException(response.error?.code ?: 0, response.error?.message)
    }

    @Throws(CodeException::class)
    override suspend fun loginByOauth(
        companyId: Int,
        args: Map<String, Any>
    ): UserModel {
        val dto = LoginOauthPostDto(companyId)
        // Every value is sent as its toString form, so an Int 42 becomes "42".
        args.forEach {
            dto[it.key] = it.value.toString()
        }
        val response = network.loginOauth(dto)

        return response.success?.let {
            storeUser(companyId, it)
        } ?: throw CodeException(response.error?.code ?: 0, response.error?.message)
    }

    @Throws(CodeException::class)
    override suspend fun register(
        companyId: Int,
        login: String
    ): UserModel {
        val response = network.register(RegisterPostDto(
            companyId,
            login
        ))

        return response.success?.let {
            storeUser(companyId, it)
        } ?: throw CodeException(response.error?.code ?: 0, response.error?.message)
    }

    override suspend fun getUser(): UserModel {
        // An id of 0 is treated as no stored user. Because fetch catches its own failures, a
        // failed fetch still returns the table with id 0.
        if(db.getUserTable().id == 0){
            fetch(false)
        }

        return toModel(db.getUserTable())
    }

    override suspend fun fetch(withGroups: Boolean) {
        try {
            // The withGroups flag is converted with the core toInt helper before being sent to
            // getProfile.
            val response = network.getProfile(withGroups.toInt())
            // A null success is raised as an exception so that the generic catch below handles it
            // and nothing is saved.
            val user = response.success ?: throw NullPointerException()
            val userTable = toTable(user)

            db.saveUser(userTable)
        } catch (e: CancellationException){
            throw e
        } catch (e: Throwable){
            e.printStackTrace()
        }
    }

    /**
     * Follows the single child link recursively, so the recursion depth equals the length of the
     * group chain.
     */
    private fun mapToGroupBean(dto: UserGroupDto): GroupBean{
        return GroupBean(dto.id, dto.name, dto.child?.let { this.mapToGroupBean(it) })
    }

    private fun mapToUserGroupModel(groupBean: GroupBean): UserModel.Group{
        // A null group name becomes an empty string in the model.
        return UserModel.Group(groupBean.id, groupBean.name ?: "", groupBean.child?.let{ this.mapToUserGroupModel(it) })
    }

    /**
     * Maps a model group back to a GroupBean, following the child link in the same way as the DTO
     * mapper.
     */
    private fun mapToGroupBean(groupModel: UserModel.Group): GroupBean{
        return GroupBean(groupModel.id, groupModel.name, groupModel.child?.let { this.mapToGroupBean(it) })
    }

    private suspend fun storeUser(companyId: Int, dto: UserAuthDto): UserModel? {
        // These are written before the profile is checked, so they are kept even when no user
        // record is produced.
        authStorage.accessToken = dto.accessToken
        authStorage.refreshToken = dto.refreshToken
        authStorage.settingsUpdatedAt = dto.settingsUpdatedAt
        authStorage.currentCompanyId = companyId

        return dto.profile?.let { profile->
            val dbUser = toTable(profile)
            dbUser?.let {
                db.saveUser(dbUser)

                toModel(dbUser)
            }
        }
    }

    private fun toTable(dto: UserDto): UserTable{
        return UserTable().apply {
            id = dto.id
            login = dto.login ?: ""
            firstName = dto.firstName ?: ""
            lastName = dto.lastName ?: ""
            email = dto.email ?: ""
            phone = dto.phone ?: ""
            avatar = FileModel(dto.avatar)
            groups = ArrayList(dto.groups?.map { it -> this@UserRepositoryImpl.mapToGroupBean(it)
            } ?: emptyList())
            userType = dto.userType ?: 0
            // This is true only when userFields exists and lacks "email". For example, ["phone"]
            // gives true, ["email"] gives false, and a null needToVerify or userFields gives
            // false.
            isEmailVerified = dto.needToVerify?.userFields?.contains("email")?.not() ?: false
            allowSkipMaterials = dto.allowSkipMaterial ?: 0
            chiefName = dto.chief?.name
            chiefPhone = dto.chief?.phone ?: ""
            chiefEmail = dto.chief?.email ?: ""
            formAnswers = dto.formAnswers?.map { it ->
                UserTable.FormAnswer(
                    it.id,
                    it.name,
                    it.answer,
                    it.order
                )
            } ?: emptyList()
            // Only the value 1 counts; null or any other number gives false.
            isGroupManager = dto.isGroupManager == 1
        }
    }

    private fun toModel(table: UserTable): UserModel{
        // Numeric flags become booleans by comparing them with 1. The manager is built only when
        // chiefName is non-null, and the rating only when ratingId is non-null. A missing avatar
        // becomes an empty url with size 0.
        return UserModel(
            id = table.id,
            login = table.login,
            firstName = table.firstName,
            lastName = table.lastName,
            email = table.email,
            phone = table.phone,
            avatar = FileModel(table.avatar?.url ?: "", table.avatar?.size ?: 0),

            groups = table.groups?.map { it -> mapToUserGroupModel(it) } ?: emptyList(),
            formAnswers = table.formAnswers.map { it-> UserModel.Form(it.id, it.name, it.answer) },
            isAdmin = table.userType == 1,
            isEmailVerified = table.isEmailVerified,
            hasAvailableSkipMaterials = table.allowSkipMaterials == 1,
            manager = table.chiefName?.let { UserModel.Manager(it, table.chiefEmail, table.chiefPhone) },
            rating = table.ratingId?.let { UserModel.Rating(table.ratingPlace, table.ratingPoints) }
        )
    }
}
