/*
 * Shows a single comment string in a view inflated from item_comment_component_view, read from a
 * ComponentData map keyed by component class.
 */
package com.elberex.myteam.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.myteam.R

class CommentComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val commentText: TextView

    init {
        View.inflate(context, R.layout.item_comment_component_view, this)
        commentText = findViewById(R.id.comment_text)
    }

    /**
     * If the entry is missing or of another type, the cast gives null, and a TextView shows null
     * as empty text, clearing any earlier comment.
     */
    fun setData(data: ComponentData) {
        commentText.text = (data.data[CommentComponent::class.java] as? CommentComponent)?.comment
    }
}
