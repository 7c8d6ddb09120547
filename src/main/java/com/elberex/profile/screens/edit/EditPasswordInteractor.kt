/*
 * Gathers the data steps of a password change behind one object. These are server calls that check
 * the current password and set a new one, local storage of the password and of the tokens the
 * update returns, text lookups and a network check. Each dependency is pulled from the application
 * assembly when the interactor is created, so the application must already be set up. The suspend
 * methods have to run inside a coroutine.
 */
package com.elberex.profile.screens.edit

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.profile.data.requests.PasswordUpdateResponse
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IResourceManager
import com.elberex.screens.types.base.interactor.Interactor
import java.sql.SQLException

class EditPasswordInteractor : Interactor() {
	private val authStorage = BaseApp.getApplication().assembly
		.getInstance(AuthStorage::class.java)

	private val networkStateProvider = BaseApp.getApplication().assembly
		.getInstance(NetworkStateProvider::class.java)

	private val profileApi = BaseApp.getApplication().assembly
		.getInstance(ProfileApiService::class.java)

	private val userStorage = BaseApp.getApplication().assembly
		.getInstance(UserStorage::class.java)

	private val resourceManager = BaseApp.getApplication().assembly
		.getInstance(IResourceManager::class.java)

	fun getString(text: Texts): String {
		return resourceManager.getString(text)
	}

	/**
	 * Returns the server response unchanged; the Int payload is not read here.
	 */
	suspend fun validatePassword(password: String): BaseElberexBean<Int, Any> {
		return profileApi.validateOldPassword(password)
	}

	suspend fun updatePassword(
		oldPassword: String,
		newPassword: String
	): BaseElberexBean<PasswordUpdateResponse, Any> {
		return profileApi.updatePassword(oldPassword, newPassword)
	}

	/**
	 * The annotation only matters to Java callers; Kotlin callers are not forced to catch
	 * SQLException.
	 */
	@Throws(SQLException::class)
	suspend fun saveAccountPassword(newPassword: String) {
		userStorage.setPassword(newPassword)
	}

	/**
	 * Overwrites both stored tokens and the settings timestamp with the values from the update
	 * response; none are checked here.
	 */
	fun saveUserCredentials(passwordUpdateResponse: PasswordUpdateResponse) {
		authStorage.refreshToken = passwordUpdateResponse.refreshToken
		authStorage.accessToken = passwordUpdateResponse.accessToken
		authStorage.setSettingsUpdatedAt(passwordUpdateResponse.settingsUpdatedAt)
	}

	/**
	 * Turns a server error code into display text through the resource manager.
	 */
	fun getStringByErrorCode(code: Int): String {
		return resourceManager.getStringByErrorCode(code)
	}

	/**
	 * Reports connectivity only at the moment of the call.
	 */
	fun isOnline(): Boolean {
		return networkStateProvider.isConnected()
	}

}
