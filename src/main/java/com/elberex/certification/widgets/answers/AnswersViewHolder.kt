package com.elberex.certification.widgets.answers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.Answer

/**
 * A holder of one answer row or question page. The adapter hands it the item with the display
 * state (selected, enabled, answers shown, which answers to show); update draws the item.
 */
abstract class AnswersViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    var actualItem: T? = null

    var isSelected: Boolean = false

    var isEnabled: Boolean = true

    var isShowAnswers: Boolean = false

    var showAnswerSetting: CertificationSettings.AnswerVisibility = CertificationSettings.AnswerVisibility.Visible

    var showRecommendationSetting: Boolean = false

    fun setItem(
        item: T,
        isShowAnswers: Boolean,
        showAnswerVisibility: CertificationSettings.AnswerVisibility = showAnswerSetting,
        showRecommendation: Boolean = showRecommendationSetting,
    ) {
        actualItem = item
        this.isShowAnswers = isShowAnswers
        this.showAnswerSetting = showAnswerVisibility
        this.showRecommendationSetting = showRecommendation
        update(item)
    }

    abstract fun update(item: T)

    /**
     * Marks the view of the bound item: selected when chosen, and once answers are shown,
     * activated when right. With OnlyFailed the right options are marked only for a wrong
     * question; with Hidden nothing is revealed.
     */
    fun applyViewState(view: View, isQuestionCorrect: Boolean) {
        val answer = actualItem as? Answer
        view.isEnabled = isEnabled && !isShowAnswers
        if (answer == null) {
            view.isSelected = isSelected
            view.isActivated = isQuestionCorrect
            return
        }
        val right = answer.isCorrect
        view.isSelected = isSelected
        view.isActivated = false
        if (!isShowAnswers) return
        when (showAnswerSetting) {
            CertificationSettings.AnswerVisibility.Visible -> {
                view.isSelected = isSelected || right
                view.isActivated = right
            }
            CertificationSettings.AnswerVisibility.OnlyFailed -> if (isQuestionCorrect) {
                view.isActivated = isSelected && right
            } else {
                view.isSelected = isSelected || right
                view.isActivated = right
            }
            CertificationSettings.AnswerVisibility.Hidden -> Unit
        }
    }

    @JvmName("applyOwnViewState")
    fun View.applyViewState(isQuestionCorrect: Boolean) = applyViewState(this, isQuestionCorrect)

    /**
     * For rows whose state comes from the row itself: selected when answered, activated when
     * answered right.
     */
    fun View.applyViewState(isQuestionAnswered: Boolean, isAnswered: Boolean, isCorrect: Boolean) {
        isEnabled = this@AnswersViewHolder.isEnabled && !isShowAnswers
        isSelected = isAnswered
        isActivated = isAnswered && isCorrect && (isQuestionAnswered || showAnswerSetting == CertificationSettings.AnswerVisibility.Visible)
    }
}
