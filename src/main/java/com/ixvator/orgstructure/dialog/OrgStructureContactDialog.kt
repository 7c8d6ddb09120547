/*
 * Builds a bottom sheet that shows one contact string with two actions. Tapping the contact text
 * runs onContactClick and tapping the copy view runs onCopyClick; either tap then dismisses the
 * sheet. The layout is inflated with no parent and given to BaseBottomSheetDialog.Builder, and its
 * dialog block wires the listeners.
 */
package com.ixvator.orgstructure.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.ixvator.orgstructure.R_2
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog

internal class OrgStructureContactDialog(
    private val contact: String,
    private val onContactClick: () -> Unit,
    private val onCopyClick: () -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context)
            .inflate(R_2.layout.dialog_org_structure_contact, null, false)
        return BaseBottomSheetDialog.Builder(context)
            .view(view)
            .dialog {
                view.findViewById<TextView>(R_2.id.contact).apply {
                    text = contact
                    setOnClickListener {
                        onContactClick()
                        // The callback runs before dismiss(), while the sheet is still open.
                        dismiss()
                    }
                }

                view.findViewById<TextView>(R_2.id.copy).apply {
                    setOnClickListener {
                        onCopyClick()
                        dismiss()
                    }
                }
            }
            .build()
    }

}
