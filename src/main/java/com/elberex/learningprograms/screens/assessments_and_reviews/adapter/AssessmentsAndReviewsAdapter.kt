/*
 * Keeps the ratings screen's rows in its own list, drawing position 0 as the ratings header and
 * every later position as a review. Rows arrive through setData, which replaces everything, or
 * addData, which appends a page. Binding the last row fires the down-scroll listener, so the next
 * page is asked for.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews.adapter

import android.view.ViewGroup

import com.elberex.core.services.OnDownScrollListener
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.api.response.FeedbackAndMeta
import com.elberex.learningprograms.screens.assessments_and_reviews.AssessmentsAndReviewsPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

import javax.inject.Inject

class AssessmentsAndReviewsAdapter @Inject constructor(
    private val downScrollListener: OnDownScrollListener,
    presenter: AssessmentsAndReviewsPresenter
) :
    ListAdapter<AssessmentsAndReviewsPresenter, FeedbackAndMeta, ScreenViewHolder<FeedbackAndMeta, AssessmentsAndReviewsPresenter>>(
        presenter
    ) {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    private val data = mutableListOf<FeedbackAndMeta>()

    /**
     * Reads the size before appending so the inserted range starts at the old end: 10 rows plus 5
     * new gives notifyItemRangeInserted(10, 5), and an empty list inserts nothing.
     */
    fun addData(items: List<FeedbackAndMeta>) {
        val count = data.size
        data.addAll(items)
        notifyItemRangeInserted(count, items.size)
    }

    fun setData(items: List<FeedbackAndMeta>) {
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: ScreenViewHolder<FeedbackAndMeta, AssessmentsAndReviewsPresenter>,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        // Binding the last item requests the next page
        if (position == itemCount - 1) {
            downScrollListener.onScrollIsDown()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: AssessmentsAndReviewsPresenter
    ): ScreenViewHolder<FeedbackAndMeta, AssessmentsAndReviewsPresenter> {
        return if(type == TYPE_HEADER){
            AssessmentsHolder(inflateView(parent, R_2.layout.item_assessments),presenter)
        } else {
            ReviewHolder(inflateView(parent, R_2.layout.item_review), presenter)
        }
    }

    override fun getItem(position: Int): FeedbackAndMeta = data[position]
    override fun getItemCount(): Int = data.size
    /**
     * Only position 0 is a header, so data[0] is always drawn by AssessmentsHolder and must carry
     * the program and rating meta it reads.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position == 0) TYPE_HEADER else TYPE_ITEM
    }

    /**
     * Returns the backing list itself, not a copy, so later addData or setData calls change what a
     * caller holding it sees.
     */
    fun getItemList(): List<FeedbackAndMeta> = data
}
