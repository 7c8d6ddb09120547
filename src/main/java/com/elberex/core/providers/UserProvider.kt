/*
 * Stores and reads user records, encrypting personal text fields before they reach the database
 * and decrypting them after they are read. addObject keeps at most one row per company by deleting
 * existing rows for that company before inserting an encrypted copy. The readers getObject and
 * getByCompanyId decrypt the loaded instance in place. The set methods update single columns by
 * id, encrypting only login, password and last-input login.
 */
package com.elberex.core.providers

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserTable
import com.elberex.core.services.CipherService
import com.elberex.objectstore.DaoExtender
import javax.inject.Singleton

@Singleton
class UserProvider : DaoExtender<Int, UserTable>(
	BaseApp.getApplication().assembly.getInstance(UserDaoProvider::class.java),
	UserTable::class.java
) {

	/**
	 * Runs before cipherService below is assigned, because Kotlin initializes in declaration
	 * order, so this block must not use it. With the object cache off, each query builds fresh
	 * objects, so in-place decryption does not touch an instance held elsewhere.
	 */
	init {
		dao.setObjectCache(false)
	}

	private val cipherService: CipherService = CipherService()

	/**
	 * Any earlier row with the same company id is deleted first, so repeated saves for one company
	 * replace rather than accumulate. The caller's object stays in plaintext because encrypt
	 * returns a new instance.
	 */
	override fun addObject(data: UserTable) {
		val deleteBuilder = dao.deleteBuilder()
		deleteBuilder.where().eq("company_id", data.companyId)
		deleteBuilder.delete()
		super.addObject(encrypt(data))
	}

	override fun getObject(id: Int): UserTable? {
		return super.getObject(id)?.let { decrypt(it) }
	}

	fun getByCompanyId(companyId: Int): UserTable? {
		return dao
			.queryBuilder()
			.where()
			.eq("company_id", companyId)
			.queryForFirst()
			?.let { decrypt(it) }
	}

	/**
	 * Mutates and returns the same instance, covering the ten text fields that encrypt handles.
	 */
	private fun decrypt(user: UserTable): UserTable {
		user.login = cipherService.decrypt(user.login)
		user.password = cipherService.decrypt(user.password)
		user.firstName = cipherService.decrypt(user.firstName)
		user.lastName = cipherService.decrypt(user.lastName)
		user.lastInputedLoginField = cipherService.decrypt(user.lastInputedLoginField)
		user.phone = cipherService.decrypt(user.phone)
		user.email = cipherService.decrypt(user.email)
		user.chiefName = cipherService.decrypt(user.chiefName)
		user.chiefEmail = cipherService.decrypt(user.chiefEmail)
		user.chiefPhone = cipherService.decrypt(user.chiefPhone)
		return user
	}

	/**
	 * Builds a new UserTable so the argument is not changed. Any UserTable field missing from this
	 * copy is saved with the default of a new UserTable, so new fields must be added here.
	 */
	private fun encrypt(user: UserTable): UserTable {
		return UserTable().apply {
			login = cipherService.encrypt(user.login)
			password = cipherService.encrypt(user.password)
			firstName = cipherService.encrypt(user.firstName)
			lastName = cipherService.encrypt(user.lastName)
			lastInputedLoginField = cipherService.encrypt(user.lastInputedLoginField)
			email = cipherService.encrypt(user.email)
			phone = cipherService.encrypt(user.phone)
			chiefName = cipherService.encrypt(user.chiefName)
			chiefEmail = cipherService.encrypt(user.chiefEmail)
			chiefPhone = cipherService.encrypt(user.chiefPhone)

			id = user.id
			savePassword = user.savePassword
			useBiometricAuth = user.useBiometricAuth
			avatar = user.avatar
			groups = user.groups
			userType = user.userType
			isEmailVerified = user.isEmailVerified
			allowSkipMaterials = user.allowSkipMaterials
			companyId = user.companyId
			biometryWasShown = user.biometryWasShown
			authType = user.authType
			ratingId = user.ratingId
			ratingPoints = user.ratingPoints
			ratingPlace = user.ratingPlace
			formAnswers = user.formAnswers
			isGroupManager  = user.isGroupManager
		}
	}

	/**
	 * Reads only auth_type, which encrypt copies without encryption, so no decryption is needed.
	 */
	fun getLastAuthType(companyId: Int): String? {
		return dao
			.queryBuilder()
			.selectColumns("auth_type")
			.where()
			.eq("company_id", companyId)
			.queryForFirst()?.authType
	}

	/**
	 * Updates the row with this id, including company_id, without the company cleanup that
	 * addObject performs. Login and password are encrypted as in encrypt.
	 */
	fun setAuthData(
		id: Int,
		companyId: Int,
		login: String,
		password: String,
		savePassword: Boolean,
		useBiometric: Boolean?
	) {
		val builder = dao
			.updateBuilder()
			.updateColumnValue("company_id", companyId)
			.updateColumnValue("login", cipherService.encrypt(login))
			.updateColumnValue("password", cipherService.encrypt(password))
			.updateColumnValue("save_password", savePassword)
			.updateColumnValue("use_biometric_auth", useBiometric)

		builder.where().idEq(id)
		builder.update()
	}

	/**
	 * Column names in these updates must match UserTable's database column names; a mismatch only
	 * shows up when the query runs.
	 */
	fun setPassword(id: Int, password: String) {
		val builder = dao
			.updateBuilder()
			.updateColumnValue("password", cipherService.encrypt(password))
		builder.where().idEq(id)
		builder.update()
	}

	fun setSavePassword(id: Int, savePassword: Boolean) {
		val builder = dao
			.updateBuilder()
			.updateColumnValue("save_password", savePassword)
		builder.where().idEq(id)
		builder.update()
	}

	/**
	 * A null value is written as-is to use_biometric_auth.
	 */
	fun setUseBioAuth(id: Int, useBioAuth: Boolean?) {
		val builder = dao
			.updateBuilder()
			.updateColumnValue("use_biometric_auth", useBioAuth)
		builder.where().idEq(id)
		builder.update()
	}

	/**
	 * Encrypted to match what decrypt expects for lastInputedLoginField.
	 */
	fun setLastInputLogin(id: Int, login: String) {
		val builder = dao
			.updateBuilder()
			.updateColumnValue("last_inputed_login_field", cipherService.encrypt(login))
		builder.where().idEq(id)
		builder.update()
	}

	/**
	 * The rating values are stored without encryption, matching how encrypt copies them.
	 */
	fun setRating(id: Int, ratingId: Int?, place: Int, points: Int) {
		val builder = dao
			.updateBuilder()
			.updateColumnValue("rating_id", ratingId)
			.updateColumnValue("rating_place", place)
			.updateColumnValue("rating_points", points)
		builder.where().idEq(id)
		builder.update()
	}

	fun setAvatar(id: Int, avatar: FileModel?) {
		val builder = dao
			.updateBuilder()
			.updateColumnValue("avatar", avatar)
		builder.where().idEq(id)
		builder.update()
	}
}
