/*
 * Reports whether the configuration offers at least one support channel: FAQ, chat, mail, phone or
 * Telegram.
 */
package com.elberex.core.providers

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.takeNotEmpty

class SupportProvider {

	/**
	 * Resolved on first use rather than at construction.
	 */
	private val configurationManager: ConfigurationManager by lazy {
		BaseApp.getApplication().assembly.getInstance(
			ConfigurationManager::class.java
		)
	}

	fun hasAnySupport(): Boolean {
		val support = configurationManager.configuration

		// Text channels count only after takeNotEmpty. supportChat counts whenever it is non-null.
		return listOfNotNull(
			support.support?.faq.takeNotEmpty(),
			support.supportChat,
			support.support?.mail.takeNotEmpty(),
			support.support?.phone.takeNotEmpty(),
			support.support?.telegram.takeNotEmpty()
		).isNotEmpty()
	}
}
