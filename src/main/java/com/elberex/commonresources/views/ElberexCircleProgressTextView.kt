package com.elberex.commonresources.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.commonresources.R_2

    /**
     * A custom view that displays a circular progress bar and a text view showing the progress percentage.
     * The text view displays the progress as a percentage.
     * @param context the context in which the view is created
     * @param attrs the attribute set for the view
     * @param defStyleAttr the default style attribute
     * @param defStyleRes the default style resource
     */
    class ElberexCircleProgressTextView : LinearLayout {

        /**
         * Starts at 0, so the first animated call counts up from 0 rather than from a previous
         * value.
         */
        private val textViewAnimator = ValueAnimator.ofInt(0).apply {
            addUpdateListener {
                setProgressString(it.animatedValue as Int)
            }
        }

        private var textView: TextView? = null

        private var progress: ElberexCircularProgressView? = null

        /**
         * Chains to the four-argument constructor so inflation and attribute handling happen in
         * one place.
         */
        constructor(context: Context) : this(context, null)

        constructor(context: Context, attrs: AttributeSet?) : this(
            context,
            attrs,
            R_2.attr.circleProgressTextViewStyle
        )

        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
            context,
            attrs,
            defStyleAttr,
            0
        )

        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
            context,
            attrs,
            defStyleAttr,
            defStyleRes
        ) {
            // The child views are looked up right after inflation, so they are null only if the
            // layout lacks those ids.
            val root = LayoutInflater.from(context).inflate(R_2.layout.view_elberex_circle_progress_text, this, true)
            textView = root.findViewById(R_2.id.text)
            progress = root.findViewById(R_2.id.progress)
            applyAttrs(attrs, defStyleAttr, defStyleRes)
        }

        /**
         * Applies the attributes defined in the XML layout to the view.
         * @param attrs the attribute set for the view
         * @param defStyleAttr the default style attribute
         * @param defStyleRes the default style resource
         */
        fun applyAttrs(
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
        ) {
            progress?.applyAttrs(attrs, defStyleAttr, defStyleRes)
        }

        /**
         * Shows the progress percentage in the text view, or hides the text view when it is not positive.
         * @param progress the progress percentage to set
         */
        fun setProgress(progress: Int) {
            textViewAnimator.cancel()
            textView?.apply {
                // Zero or negative progress hides the text instead of showing "0%" or a negative
                // value.
                if (progress <= 0) {
                    visibility = GONE
                } else {
                    setProgressString(progress)
                    visibility = VISIBLE
                }
            }
        }

        /**
         * Shows the progress percentage in the text view with an animation, or hides the text view when it is not positive.
         * @param progress the progress percentage to set
         */
        fun setProgressAnimated(progress: Int) {
            textView?.apply {
                if (progress <= 0) {
                    visibility = GONE
                } else {
                    // Reads the value currently shown, so a call mid-animation continues from
                    // there instead of jumping, e.g. 40 to 70 while at 55 runs 55 to 70.
                    val from = textViewAnimator.animatedValue as Int
                    textViewAnimator.apply {
                        // Pausing first stops the running animation from writing text after the
                        // new range is set.
                        pause()
                        setIntValues(from, progress)
                        start()
                    }
                    visibility = VISIBLE
                }
            }
        }

        /**
         * Sets the text of the text view to the given progress percentage.
         * @param percentProgress the progress percentage to show
         */
        private fun setProgressString(percentProgress: Int) {
            // Formats the value as a whole percent, e.g. 42 becomes "42%".
            val progressString = "$percentProgress%"
            textView?.text = progressString
        }
    }
