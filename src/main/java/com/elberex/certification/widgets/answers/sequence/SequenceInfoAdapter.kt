/*
 * Shows the header of a sequence question as a single-row list: the numbered title, an optional
 * description, an optional preview image and a recommendation that can be collapsed. setItem
 * stores the question and its settings, and onBindViewHolder passes them to InfoViewHolder.onBind.
 * A tap on the preview sends the question's first ImagePreview to the SelectionListener. The
 * recommendation appears only when its setting is on, its text is not empty, and the answer is not
 * both revealed and correct.
 */
package com.elberex.certification.widgets.answers.sequence

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.core.gone
import com.elberex.core.toMarkDown
import com.elberex.core.visible
import com.elberex.core.view.ElberexImageProgressComponentView

class SequenceInfoAdapter(
    private val onSelectListener: SelectionListener<Item>?,
) : RecyclerView.Adapter<SequenceInfoAdapter.InfoViewHolder>() {

    /**
     * Stays null until setItem runs, and a bind before that leaves the row as it was inflated.
     */
    private var infoItem: Question<*>? = null
    private var questionIndex: Int? = null
    private var showAnswerSetting: CertificationSettings.AnswerVisibility =
        CertificationSettings.AnswerVisibility.Hidden
    private var showRecommendationSetting = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
        return InfoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_page_sequence_info, parent, false), onSelectListener
        )
    }

    /**
     * Only stores the values. They reach the row on the next bind, which this method does not
     * request.
     */
    fun setItem(
        item: Question<*>,
        questionIndex: Int,
        showAnswerSetting: CertificationSettings.AnswerVisibility,
        showRecommendationSetting: Boolean,
    ) {
        this.infoItem = item
        this.questionIndex = questionIndex
        this.showAnswerSetting = showAnswerSetting
        this.showRecommendationSetting = showRecommendationSetting
    }

    override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
        infoItem?.apply {
            holder.onBind(this, questionIndex, showAnswerSetting, showRecommendationSetting)
        }
    }

    /**
     * There is always one row, even before setItem, and that row is left unfilled while infoItem
     * is null.
     */
    override fun getItemCount(): Int = 1

    class InfoViewHolder(
        view: View,
        onSelectListener: SelectionListener<Item>?,
    ) : RecyclerView.ViewHolder(view) {

        private val title: TextView = view.findViewById(R_2.id.title)
        private val image: ElberexImageProgressComponentView = view.findViewById(R_2.id.preview_image)
        private val description: TextView = view.findViewById(R_2.id.description)
        private val annotationIcon: ImageView = view.findViewById(R_2.id.annotation_icon)
        private val annotationContainer: ViewGroup = view.findViewById(R_2.id.annotation_container)
        private val annotationText: TextView = view.findViewById(R_2.id.annotation_text)
        private val annotationTitle: TextView = view.findViewById(R_2.id.annotation_title)
        private val seeAllBtn: TextView = view.findViewById(R_2.id.see_all_btn)
        /**
         * The question from the last bind, which the image click listener reads later.
         */
        private var actualItem: Question<*>? = null

        init {
            image.setOnClickListener {
                actualItem?.apply {
                    onSelectListener?.let {
                        // Looks up the first ImagePreview again at tap time and passes index 0
                        // together with whether the image has loaded. The tap does nothing when
                        // there is no listener or no preview.
                        actualItem?.items?.firstOrNull { it is ImagePreview }?.let {
                            onSelectListener.onSelect(it, 0, image.isImageLoaded())
                        }
                    }
                }
            }
        }

        fun onBind(
            item: Question<*>,
            questionIndex: Int?,
            showAnswerSetting: CertificationSettings.AnswerVisibility,
            showRecommendationSetting: Boolean,
        ) {
            actualItem = item

            // With index 3 and the title "Order steps", this gives "3. Order steps". A null index
            // leaves the title without a number.
            title.text = questionIndex?.let { "$it. ${item.title}" } ?: item.title


            if (item.description.isNullOrEmpty().not()) {
                description.visibility = View.VISIBLE
                description.text = item.description
            } else {
                description.visibility = View.GONE
            }

            // The recommendation is hidden when answers are revealed (Visible or OnlyFailed) and
            // the question is correct, when it is null or empty, or when the setting is off.
            // Hidden answer visibility never hides it on its own.
            if (((showAnswerSetting == CertificationSettings.AnswerVisibility.Visible
                        || showAnswerSetting == CertificationSettings.AnswerVisibility.OnlyFailed)
                        && item.isCorrect)
                || item.recommendation.isNullOrEmpty()
                || showRecommendationSetting.not()
            ) {
                annotationContainer.visibility = View.GONE
            } else {
                annotationContainer.visibility = View.VISIBLE
                annotationIcon.setImageResource(R_2.drawable.ic_info_squared)
                annotationTitle.text = itemView.context.getString(R_2.string.common_recommendation_text)
                annotationText.toMarkDown(item.recommendation)

                // Line counts are known only after layout, so the check runs in a posted task.
                annotationText.post {
                    // Text of seven lines or fewer needs no button.
                    if (annotationText.lineCount <= maxCollapsedLinesCount) {
                        seeAllBtn.visibility = View.GONE
                        return@post
                    }
                    // Longer text shows the button only while maxLines still equals the collapsed
                    // count. After a tap has set maxLines to Int.MAX_VALUE, the button stays
                    // hidden, because nothing in onBind resets maxLines.
                    if (annotationText.maxLines == maxCollapsedLinesCount) {
                        seeAllBtn.visibility = View.VISIBLE
                    } else {
                        seeAllBtn.visibility = View.GONE
                    }
                }
            }

            // The safe cast yields null when no item is an ImagePreview, and that hides the image
            // view.
            val preview = item.items.firstOrNull { it is ImagePreview } as? ImagePreview

            if (preview != null) {
                image.visible()
                image.setImage(preview.image)
            } else {
                image.gone()
            }

            // Expands the recommendation to its full length. The listener is set again on every
            // bind.
            seeAllBtn.setOnClickListener {
                annotationText.maxLines = Int.MAX_VALUE
                seeAllBtn.visibility = View.GONE
            }
        }

        companion object {
            /**
             * The collapsed line limit, which is compared against both lineCount and maxLines.
             */
            private const val maxCollapsedLinesCount = 7
        }
    }


}
