/*
 * Binds one multiple-choice question page: a numbered title, an optional description, a grid of
 * answer cells fed by a McqAnswersAdapter, and a collapsible recommendation block. The init block
 * looks up the views once and installs a grid layout whose column count is recomputed from the
 * list's inner width on every global layout pass. update() builds a fresh adapter for each bound
 * question and then pushes that question's settings and items into it. Answer taps come back from
 * the adapter through onSelect, which forwards them to the answers listener and, for toggle
 * answers, reports the question and whether it still has a selection.
 */
package com.elberex.certification.widgets.pager.mcq

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.answers.mcq.McqAnswersAdapter
import com.elberex.certification.widgets.pager.QuestionListener
import com.elberex.core.app.BaseApp
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.toMarkDown
import com.elberex.screens.android.screen.list.OnEmptyListener
import kotlin.math.max
import kotlin.math.min

/**
 * count is only stored as questionCount; isTablet only chooses the column count used before the
 * first layout pass.
 */
class McqPagerViewHolder(
    view: View,
    private val questionListener: QuestionListener?,
    private val answersListener: SelectionListener<Item>?,
    count: Int,
    isTablet: Boolean
) : AnswersViewHolder<Question<*>>(view), SelectionListener<Item>, OnEmptyListener {

    companion object {
        /**
         * Starting column counts for phone and tablet; after layout, getSpanCount sets the real
         * count.
         */
        private const val COLUMN_MIN = 2
        private const val COLUMN_MAX = 5

        /**
         * Recommendation text is clamped to this many lines until the see-all button is tapped.
         */
        private const val maxCollapsedLinesCount = 7
    }

    private val questionCount: Int
    private val title: TextView
    private val list: RecyclerView
    private val description: TextView
    private val annotationContainer: ViewGroup
    private val annotationIcon: ImageView
    private val annotationText: TextView
    private val annotationTitle: TextView
    private val seeAllBtn: TextView
    private val hapticsService: HapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)
    /**
     * Replaced on every update; the span lookup reads this field at call time, so it always sees
     * the current adapter.
     */
    private var adapter: McqAnswersAdapter
    private val manager: GridLayoutManager
    private val spanSizeLookUp: GridLayoutManager.SpanSizeLookup

    init {
        adapter = McqAnswersAdapter(this)
        questionCount = count

        title = view.findViewById(R_2.id.title)
        description = view.findViewById(R_2.id.description)

        list = view.findViewById(R_2.id.list)
        list.apply {
            // The qualifier is needed because inside apply a bare adapter would resolve to
            // RecyclerView.adapter itself.
            adapter = this@McqPagerViewHolder.adapter
            setNestedScrollingEnabled(false)
        }

        manager = GridLayoutManager(list.context, if (isTablet) COLUMN_MAX else COLUMN_MIN)
        // This listener stays registered for the holder's lifetime and runs on every layout pass,
        // so the columns follow size changes such as rotation.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            manager.spanCount = getSpanCount(list.measuredWidth - list.paddingLeft - list.paddingRight)
        }

        spanSizeLookUp = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val spanCount: Int = manager.spanCount
                // View types 1..3 take the whole row, answer squares take one cell
                return when (adapter.getItemViewType(position)) {
                    1, 2, 3 -> spanCount
                    else -> 1
                }
            }
        }
        manager.spanSizeLookup = spanSizeLookUp
        list.layoutManager = manager

        annotationContainer = view.findViewById(R_2.id.annotation_container)
        annotationIcon = view.findViewById(R_2.id.annotation_icon)
        annotationText = view.findViewById(R_2.id.annotation_text)
        annotationTitle = view.findViewById(R_2.id.annotation_title)

        seeAllBtn = view.findViewById(R_2.id.see_all_btn)
        // Expanding lifts the line cap; it stays expanded until the next update resets maxLines.
        seeAllBtn.setOnClickListener {
            annotationText.maxLines = Integer.MAX_VALUE
            seeAllBtn.visibility = View.GONE
        }
    }

    private fun getSpanCount(width: Int): Int {
        val squareSize = list.context.resources.getDimensionPixelSize(R_2.dimen.certification_square_size)
        // The inner width is divided by the cell size, truncated, and kept within 2 to 5. With a
        // 96px cell: 500px gives 5.2, so 5; 150px gives 1, raised to 2; 1000px gives 10, capped at
        // 5.
        return min(max((width / squareSize.toFloat()).toInt(), 2), 5)
    }


    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        // Selections are ignored while no question is bound to this holder.
        val actualItem = actualItem ?: return
        answersListener?.onSelect(item, position, selected)
        val index: Int = absoluteAdapterPosition
        // Only toggle answers with a real position trigger haptics and the question callback;
        // other items reach only answersListener.
        if (item is ToggleAnswer && position != -1) {
            hapticsService.trigger(itemView)
            questionListener?.onSelect(actualItem, index, adapter.hasSelectedItems())
        }
    }

    override fun onEmpty() {

    }

    override fun onNotEmpty() {

    }

    override fun update(item: Question<*>) {
        // Building a new adapter means no selection state carries over from the previously bound
        // question.
        adapter = McqAnswersAdapter(this)
        adapter.setQuestionCorrect(item.isCorrect)
        list.adapter = adapter
        adapter.isAnswersEnabled = isEnabled
        // Numbered from the absolute adapter position, so position 0 shows as "1.".
        title.text = "${absoluteAdapterPosition + 1}. ${item.title}"
        if (item.description.isNullOrEmpty()) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            description.text = item.description
        }
        // Recommendations are considered unless answers are shown (Visible or OnlyFailed) and the
        // question is correct. For example, Visible with a correct answer hides the block, while
        // Visible with a wrong answer may show it.
        if (!(showAnswerSetting == CertificationSettings.AnswerVisibility.Visible || showAnswerSetting == CertificationSettings.AnswerVisibility.OnlyFailed) || !item.isCorrect) {
            if (!item.recommendation.isNullOrEmpty() && showRecommendationSetting) {
                annotationContainer.visibility = View.VISIBLE
                annotationIcon.setImageResource(R_2.drawable.ic_info_squared)
                annotationTitle.text = itemView.context.getString(R_2.string.common_recommendation_text)
                annotationText.maxLines = maxCollapsedLinesCount
                annotationText.toMarkDown(item.recommendation)

                // The line count is only known after layout, so the check is posted; the button
                // appears only when the text exceeds the cap and is still collapsed.
                annotationText.post {
                    when {
                        annotationText.lineCount <= maxCollapsedLinesCount -> seeAllBtn.visibility = View.GONE
                        annotationText.maxLines == maxCollapsedLinesCount -> seeAllBtn.visibility = View.VISIBLE
                        else -> seeAllBtn.visibility = View.GONE
                    }
                }
            } else {
                annotationContainer.visibility = View.GONE
            }
        } else {
            annotationContainer.visibility = View.GONE
        }

        // This is checked before setItems, so it reflects the adapter's state before this
        // question's items are loaded.
        if (adapter.itemCount == 0) {
            itemView.scrollTo(0, 0)
        }

        // Multiple-answer mode is set only for McqQuestion; other question types keep the
        // adapter's default.
        if (item is McqQuestion) {
            adapter.setMultipleAnswers(item.isMultipleAnswers)
        }
        adapter.setItems(item.items)
        adapter.showAnswers(isShowAnswers)
        adapter.setShowAnswersSetting(showAnswerSetting)
    }

}
