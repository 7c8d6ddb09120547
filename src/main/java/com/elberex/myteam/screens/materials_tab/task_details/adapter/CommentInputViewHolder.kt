/*
 * Holds the reviewer comment field and writes every text change straight into the bound model's
 * reviewerCommentInput. This keeps the typed text in the model rather than in the recycled view.
 * bind switches the field to multi-line text and attaches the item, and subclasses call it before
 * their own binding.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.ItemModel

open class CommentInputViewHolder(view: View) : EmptyViewHolder(view) {

    val reviewerCommentInput: ElberexEditText = view.findViewById(R_2.id.reviewer_comment)
    var item: ItemModel.ItemModelWithComment? = null

    init {
        reviewerCommentInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Before the first bind item is null, and edits are not stored anywhere.
                item?.apply {
                    reviewerCommentInput = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Items that are not ItemModelWithComment are ignored, leaving the input type and any earlier
     * attached item unchanged.
     */
    override fun bind(item: ItemModel) {
        if (item is ItemModel.ItemModelWithComment) {
            reviewerCommentInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            this.item = item
        }
    }
}
