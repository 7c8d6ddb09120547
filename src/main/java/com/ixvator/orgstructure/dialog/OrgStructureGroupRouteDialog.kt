/*
 * Shows a bottom sheet with a breadcrumb path built from the groups in list order, plus a close
 * control that dismisses it. Each group name is appended to a SpannableStringBuilder. Names before
 * the last keep the default color, separators get a semi-transparent color, and the last name gets
 * the secondary color. The builder is copied into an immutable SpannedString before it is set on
 * the text view.
 */
package com.ixvator.orgstructure.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixvator.orgstructure.R_2
import com.ixvator.orgstructure.data.model.OrgStructureGroupModel
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog

internal class OrgStructureGroupRouteDialog(
    private val groups: List<OrgStructureGroupModel>
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context)
            .inflate(R_2.layout.dialog_org_structure_group_route, null, false)
        return BaseBottomSheetDialog.Builder(context)
            .view(view)
            .dialog {
                view.findViewById<TextView>(R_2.id.path).text = SpannedString(
                    SpannableStringBuilder().apply {
                        val separatorColor = ContextCompat.getColor(context, R_2.color.blackTransparent50)
                        val lastItemColor = ContextCompat.getColor(context, R_2.color.secondary)

                        // Groups joined with " / "; the last group is highlighted
                        groups.forEachIndexed { index, group ->
                            val isLastItem = index == groups.lastIndex

                            // An empty list leaves the text empty. A single group gives only its
                            // highlighted name, with no separator.
                            if (isLastItem) {
                                // Kotlin evaluates arguments left to right, so length is read
                                // before append(...) runs, and append returns the builder itself,
                                // so the second length is the span end. For groups A and B, "A / "
                                // has length 4, so B is colored from 4 to 5.
                                setSpan(ForegroundColorSpan(lastItemColor), length, append(group.name).length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            } else {
                                append(group.name)
                            }

                            if (!isLastItem) {
                                // Separators are added only after non-last names, so the path
                                // never ends with " / ".
                                setSpan(ForegroundColorSpan(separatorColor), length, append(" / ").length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }
                    }
                )

                view.findViewById<View>(R_2.id.close).setOnClickListener { dismiss() }
            }
            .build()
    }

}
