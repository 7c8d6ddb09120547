/*
 * Binds a paged list of questions by creating one page holder per question kind and acting as the
 * question listener for every page it creates. getItemViewType maps each question's class to a
 * page code, and onCreateViewHolder turns that code into the matching holder. Codes it does not
 * know get an empty holder. Page holders report selections back to the adapter, which records them
 * through setSelected before passing them on to the listener set with setQuestionListener.
 */
package com.elberex.certification.widgets.pager

import android.view.ViewGroup

import com.elberex.certification.R_2
import com.elberex.certification.data.AccordanceQuestion
import com.elberex.certification.data.DndQuestion
import com.elberex.certification.data.FillGapQuestion
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.SequenceQuestion
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.BaseCertificationAdapter
import com.elberex.certification.widgets.answers.EmptyViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.pager.accordance.AccordancePagerViewHolder
import com.elberex.certification.widgets.pager.dnd.DndPagerViewHolder
import com.elberex.certification.widgets.pager.fill.FillPagerViewHolder
import com.elberex.certification.widgets.pager.mcq.McqPagerViewHolder
import com.elberex.certification.widgets.pager.sequence.SequencePagerViewHolder

class QuestionAdapter(private val isTablet: Boolean) : BaseCertificationAdapter<AnswersViewHolder<Question<*>>, Question<*>>(), QuestionListener {
    /**
     * Read only when a page holder is created, so setAnswersListener must run before pages are
     * built; holders created earlier keep the value they got, possibly null.
     */
    private var answersListener: SelectionListener<Item>? = null
    private var questionListener: QuestionListener? = null

    /**
     * The adapter itself, not questionListener, is handed to every page so that selections pass
     * through onSelect here first; count takes the item total at the moment the holder is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswersViewHolder<Question<*>> = when (viewType) {
        PAGE_MCQ -> McqPagerViewHolder(
            view = parent.inflate(R_2.layout.item_page_mcq),
            questionListener = this,
            answersListener = answersListener,
            count = itemCount,
            isTablet = isTablet
        )
        PAGE_DND -> DndPagerViewHolder(
            view = parent.inflate(R_2.layout.item_page_dnd),
            questionListener = this,
            listener = answersListener
        )
        PAGE_SEQUENCE -> SequencePagerViewHolder(
            view = parent.inflate(R_2.layout.item_page_sequence),
            questionListener = this,
            listener = answersListener
        )
        PAGE_ACCORDANCE -> AccordancePagerViewHolder(
            view = parent.inflate(R_2.layout.item_page_accordance),
            questionListener = this,
            listener = answersListener
        )
        PAGE_INPUT -> FillPagerViewHolder(
            view = parent.inflate(R_2.layout.item_page_fill),
            questionListener = this,
            selectionListener = answersListener,
            count = itemCount
        )
        else -> EmptyViewHolder(parent.context)
    }

    /**
     * Questions of other classes get the base view type; onCreateViewHolder builds an
     * EmptyViewHolder for any code outside 0 to 4.
     */
    override fun getItemViewType(position: Int): Int {
        val question = items[position]
        return when (question) {
            is McqQuestion -> PAGE_MCQ
            is DndQuestion -> PAGE_DND
            is SequenceQuestion -> PAGE_SEQUENCE
            is AccordanceQuestion -> PAGE_ACCORDANCE
            is FillGapQuestion -> PAGE_INPUT
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Answers show for a page when the question itself asks for it or when the base adapter's rule
     * does.
     */
    override fun isShowAnswers(position: Int): Boolean {
        return items[position].isShowAnswers || super.isShowAnswers(position)
    }

    /**
     * Selection state is stored before forwarding, so the outside listener is called after the
     * adapter is already updated.
     */
    override fun onSelect(item: Question<*>, position: Int, hasSelection: Boolean) {
        setSelected(position, hasSelection)
        questionListener?.onSelect(item, position, hasSelection)
    }

    fun setAnswersListener(answersListener: SelectionListener<Item>) {
        this.answersListener = answersListener
    }

    fun setQuestionListener(questionListener: QuestionListener) {
        this.questionListener = questionListener
    }

    /**
     * Codes must stay distinct, since they key both getItemViewType and onCreateViewHolder.
     */
    companion object {
        private const val PAGE_MCQ = 0
        private const val PAGE_DND = 1
        private const val PAGE_SEQUENCE = 2
        private const val PAGE_ACCORDANCE = 3
        private const val PAGE_INPUT = 4
    }
}
