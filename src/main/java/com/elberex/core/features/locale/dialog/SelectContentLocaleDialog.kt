/*
 * Shows the given locales as buttons of a single-choice, non-cancelable bottom sheet, each button
 * carrying its LocaleModel as payload, and passes the payload of the first button the listener
 * reports to the callback.
 */
package com.elberex.core.features.locale.dialog

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2
import com.elberex.core.dialogs.ConfirmBottomSheetDialog
import com.elberex.core.services.LocaleModel
import com.elberex.core.string

class SelectContentLocaleDialog(
    private val locales: List<LocaleModel>,
    private val callback: (LocaleModel) -> Unit
) :  Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val builder = ConfirmBottomSheetDialog.Builder(context)
        // Only index 0 passes true as the button's second argument, so only the first locale in
        // the list gets that flag.
        locales.forEachIndexed { index, localeModel ->
            builder.button(localeModel.displayName, index == 0, localeModel)
        }
        return builder.single()
            .title(string(context, R_2.string.main_content_language_title_text))
            .description(string(context, R_2.string.main_content_language_discr_text))
            .cancelable(false )
            .dialogListener { buttons ->
                val payloadLocale = buttons.firstOrNull()?.payload
                // If the listener reports no button or a payload that is not a LocaleModel, the
                // callback is never called.
                if(payloadLocale is LocaleModel){
                    callback(payloadLocale)
                }
            }.build()

    }
}
