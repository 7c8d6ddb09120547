package com.elberex.core.dialogs

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Handles a tap on a button of a download dialog built by [provider]: the sheet closes and the
 * tap goes on to [listener].
 */
class DialogAdapterListener(
    private val listener: OnComponentClickListener,
    val provider: MaterialDownloadDialogProvider,
    private val dialog: BottomSheetDialog
) : OnComponentClickListener {

    override fun onComponentClick(item: ComponentData, argument: String?) {
        dialog.dismiss()
        listener.onComponentClick(item, argument)
    }
}
