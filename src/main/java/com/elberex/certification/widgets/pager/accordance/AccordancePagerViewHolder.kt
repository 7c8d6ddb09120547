/*
 * Shows one matching question as a page, with a header, an optional image and recommendation, and
 * one row holder per option, all rows stretched to the tallest. update builds the option list from
 * the question's answers and its unused values, keeps it in items, and binds it to holders reused
 * through requireHolders. When a row picks a value, the createHolder callback swaps values between
 * options, rewrites each answer's userAnswerId and reports the question through questionListener.
 */
package com.elberex.certification.widgets.pager.accordance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.elberex.certification.R_2
import com.elberex.certification.data.AccordanceQuestion
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.AccordanceAnswer
import com.elberex.certification.data.answers.AccordanceValue
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.answers.accordance.AccordanceItemViewHolder
import com.elberex.certification.widgets.pager.QuestionListener
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.core.visible

class AccordancePagerViewHolder(
    view: View,
    private val questionListener: QuestionListener?,
    private val listener: SelectionListener<Item>?
) : AnswersViewHolder<Question<*>>(view), SelectionListener<Item> {
    private val title = view.findViewById<TextView>(R_2.id.title)
    private val description = view.findViewById<TextView>(R_2.id.description)
    private val image = view.findViewById<ImageView>(R_2.id.image)
    private val container = view.findViewById<ViewGroup>(R_2.id.container)
    private val annotationContainer = view.findViewById<View>(R_2.id.annotation_container)
    private val annotationText = view.findViewById<ExpandableTextView>(R_2.id.annotation_text)
    /**
     * Row holders kept across binds; only the first count of them are attached to container at a
     * time.
     */
    private val holders = mutableListOf<AccordanceItemViewHolder>()
    /**
     * Options of the latest bind, searched by the pick callback to find which option currently
     * holds a value.
     */
    private val items = mutableListOf<AccordanceItemViewHolder.Option>()

    override fun update(item: Question<*>) {
        if(item !is AccordanceQuestion) return

        // Numbered from one by the page's adapter position, so page 0 shows "1. " before the
        // title.
        title.text = "${bindingAdapterPosition + 1}. ${item.title}"
        if (!item.description.isNullOrEmpty()) {
            description.visibility = View.VISIBLE
            description.text = item.description
        } else {
            description.visibility = View.GONE
        }

        val itemImage = item.image
        if (itemImage != null && !itemImage.isEmpty()) {
            image.visible()
            image.setImage(itemImage)

            // Preview requests go to the answers listener with position 0 and selected true.
            image.setOnClickListener {
                listener?.onSelect(
                    ImagePreview(
                        Image(
                            ApiFile(
                                itemImage.origin.url,
                                itemImage.origin.size
                            )
                        )
                    ), 0, true
                )
            }
        } else {
            image.gone()
        }
        // For a correctly answered question the recommendation is hidden whenever answers are
        // shown to everyone or only for failed ones; otherwise it shows only if present and
        // recommendations are enabled.
        if (
            (showAnswerSetting == CertificationSettings.AnswerVisibility.Visible || showAnswerSetting == CertificationSettings.AnswerVisibility.OnlyFailed)
            && item.isCorrect
        ) {
            annotationContainer.visibility = View.GONE
        } else {
            if (!item.recommendation.isNullOrEmpty() && showRecommendationSetting) {
                annotationContainer.visibility = View.VISIBLE
                annotationText.toMarkDown(item.recommendation)
            } else {
                annotationContainer.visibility = View.GONE
            }
        }

        // Values still free to pick, keyed by id; values already chosen are taken out below, so a
        // chosen value is not also listed as free.
        var userOptions = item.accordance.associateBy { it.id }.toMutableMap()

        // Non-matching items are dropped. Example: three answers and four values A to D, with one
        // answer set to B, give three keyed options (one holding B, two empty) followed by three
        // keyless options holding A, C and D; while answers are shown only the three keyed options
        // remain.
        val options = item.items.mapNotNull {
            when (it) {
                is AccordanceAnswer -> {
                    val value = it.userAnswerId?.let {  userOptions.remove(it) } // Если значение выбрано удаляем его из доступных
                    AccordanceItemViewHolder.Option(
                        key = it,
                        value = value
                    )
                }
                else -> {
                    null
                }
            }
        }.let { answered ->
            (if(!isShowAnswers) userOptions else null) // Показываем неиспользованные значения
                ?.map {
                    AccordanceItemViewHolder.Option(
                        value = it.value
                    )
                }.orEmpty().let {
                    answered + it // Конкатим с пунктами
                }
        }

        // Replaced in place so the pick callback, which reads this list, works on the current
        // options.
        this.items.apply {
            clear()
            addAll(options)
        }

        val views = mutableListOf<View>()
        // Leaves exactly options.size holders attached, so requireHolder(index) below stays in
        // range.
        requireHolders(options.size)
        options.forEachIndexed { index, option ->
            if(option.key?.userAnswerId == null) {
                option.key?.userAnswerId = option.value?.id
            }

            val holder = requireHolder(index)
            holder.setQuestionCorrect(item.isCorrect)
            holder.setQuestionAnswered(isAnswered = item.isAnswered)
            holder.setItem(option, isShowAnswers, showAnswerSetting, showRecommendationSetting)
            views.addAll(holder.containerViews)
        }

        // Hidden rather than gone, so the rows are still laid out and measured while nothing is
        // visible until the heights match.
        container.visibility = View.INVISIBLE

        // Posted so it runs after the views have been laid out and the rows have real heights.
        container.post {
            try {
                // Выравниваем высоту всех строк по самой высокой
                val height = views.maxOf { it.height }
                for (view in views) {
                    view.layoutParams.height = height
                    view.requestLayout()
                }
                container.requestLayout()
                container.visibility = View.VISIBLE
            } catch (ex: Throwable){
                ex.printStackTrace()
            }
        }
    }

    /**
     * The pick callback swaps values: if this option holds A and the user picks C held by another
     * option, this option gets C and the other gets A, and both answers' userAnswerId follow their
     * new values.
     */
    private fun createHolder(layoutInflater: LayoutInflater): AccordanceItemViewHolder {
        val view = layoutInflater.inflate(R_2.layout.item_accordance, container, false)
        // Holders are reused across binds, so the question is read when a value is picked.
        return AccordanceItemViewHolder(view, listener, { option, value ->
            val optionInList = items.find { it.value?.id == value.id }
            val oldValue = option.value

            option.value = optionInList?.value

            optionInList?.value = oldValue

            option.key?.userAnswerId = option.value?.id

            optionInList?.key?.userAnswerId = optionInList?.value?.id

            questionListener?.onSelect(actualItem as AccordanceQuestion, bindingAdapterPosition, true)
        }, { })
    }

    private fun requireHolder(index: Int): AccordanceItemViewHolder {
        return holders[index]
    }

    /**
     * Shrinking only detaches the views of trailing holders and keeps the holders for reuse.
     * Example: with five holders and count 3, holders 4 and 3 are detached; a later count of 5
     * adds none and reattaches them through the parent check. Each holder returned is told its
     * index.
     */
    private fun requireHolders(count: Int): List<AccordanceItemViewHolder> {
        val layoutInflater = LayoutInflater.from(container.context)
        val add = (count - holders.size).coerceAtLeast(0)
        val remove = (holders.size - count).coerceAtLeast(0)
        val additions = (0 until add).map {
            createHolder(layoutInflater)
        }
        repeat(remove) {
            container.removeView(holders[holders.lastIndex - it].itemView)
        }
        holders.addAll(additions)
        holders.take(count).filter { it.itemView.parent == null }.forEach { container.addView(it.itemView) }
        val list = holders.take(count).onEachIndexed { index, variantViewHolder ->
            variantViewHolder.setIndex(index)
        }
        return list
    }

    /**
     * Forwards row events to the answers listener, then, for an answer item only, reports the
     * bound question with that answer's answered state; does nothing while no question is bound.
     */
    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        val question = actualItem ?: return
        listener?.onSelect(item, position, selected)
        val adapterPosition = absoluteAdapterPosition
        if (item is AccordanceAnswer)
        questionListener?.onSelect(question, adapterPosition, item.isAnswered)
    }
}
