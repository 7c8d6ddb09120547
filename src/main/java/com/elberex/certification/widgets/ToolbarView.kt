/*
 * Inflates the bar's layout into itself and keeps the back icon, title and index views it finds by
 * id. Callers set their text, icon, visibility and click listeners through the methods here.
 * setActivated is passed down to the title, so a state-aware title colour follows the bar's state.
 */
package com.elberex.certification.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elberex.certification.R_2

/**
 * The question screen's bar: a close/back icon, the title (the timer) and the "N from M" index
 * that opens the question list. Activated paints the title red.
 */
class ToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val back: ImageView
    private val title: TextView
    private val questionIndex: TextView

    init {
        // The layout is attached to this FrameLayout, so the findViewById calls below must come
        // after inflation and look up the ids of that layout.
        LayoutInflater.from(context).inflate(R_2.layout.layout_certification_toolbar, this)
        back = findViewById(R_2.id.back)
        title = findViewById(R_2.id.title)
        questionIndex = findViewById(R_2.id.question_index)
    }

    fun setOnBackClickListener(listener: View.OnClickListener) {
        back.setOnClickListener(listener)
    }

    fun setOnQuestionIndexListener(listener: View.OnClickListener) {
        questionIndex.setOnClickListener(listener)
    }

    fun setIconDrawable(resId: Int) {
        back.setImageResource(resId)
    }

    /** Leaves the navigation icon empty. */
    fun clearIconDrawable() {
        back.setImageDrawable(null)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setQuestionIndex(text: String) {
        questionIndex.text = text
    }

    fun showQuestionIndex() {
        questionIndex.visibility = View.VISIBLE
    }

    fun hideQuestionIndex() {
        // GONE rather than INVISIBLE, so the hidden index takes no room in the bar.
        questionIndex.visibility = View.GONE
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // Only the title follows the bar's state; the back icon and the index keep their own
        // activated state.
        title.isActivated = activated
    }
}
