/*
 * Supplies the database schema for user data by listing the table classes that BaseDaoProvider
 * manages under the name users_storage.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.core.data.user.Domain
import com.elberex.core.data.user.UserTable
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserDaoProvider @Inject constructor(
	@AppContext context: Context
) : BaseDaoProvider(context, "users_storage", null, 15) {

	/**
	 * Both UserTable and Domain are registered here, so they share this one storage.
	 */
	override fun getTables(): Array<Class<*>> = arrayOf(
		UserTable::class.java,
		Domain::class.java
	)
}
