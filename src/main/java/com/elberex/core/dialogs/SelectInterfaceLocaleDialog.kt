/*
 * Builds a cancelable bottom sheet with one button per locale, each carrying its locale as
 * payload, and passes the picked locale to the callback.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.services.LocaleModel

class SelectInterfaceLocaleDialog {
	companion object {
		operator fun invoke(context: Context, locales: List<LocaleModel>, callback: (locale: LocaleModel) -> Unit) = ConfirmBottomSheetDialog.Builder(context)
			.apply { locales.forEachIndexed { index, localeModel -> button(localeModel.displayName, index == 0, localeModel) } }
			.single()
			.title(context.getString(R.string.profile_interface_language_button))
			.cancelable(true)
			.dialogListener { callback(it.firstOrNull()?.payload as? LocaleModel ?: return@dialogListener) }
	}
}
