/*
 * Shows a program's ratings header and its paged reviews in one list, and wires the toolbar,
 * paging and complaint flow to the presenter. The view builds a single ScrollDownPagination over
 * the presenter and hands it to the adapter, so binding the last row and resetPage both signal
 * through the same object. The presenter pushes rows in through setData and addAll, which forward
 * them to the adapter. The complaint path runs showActionsDialog, then showComplainDialog, and
 * ends by reporting back to the presenter.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews

import android.view.View

import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dialogs.BottomSheetDialogBuilder
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.api.response.FeedbackAndMeta
import com.elberex.learningprograms.screens.assessments_and_reviews.adapter.AssessmentsAndReviewsAdapter

import javax.inject.Inject

class AssessmentsAndReviewsView @Inject constructor(
    @IsTablet val isTablet : Boolean,
    private val complainFeature: ComplainFeatureApi
) :
    ElberexListView<AssessmentsAndReviewsPresenter, AssessmentsAndReviewsAdapter>() {

    private val toolbar: ElberexToolbar by lazy {
        root.findViewById(
            R_2.id.toolbar
        )
    }

    /**
     * Created lazily on first use, normally from createAdapter; the presenter must implement
     * OnRequestPageListener or this cast throws.
     */
    private val scrollDownListener: ScrollDownPagination by lazy { ScrollDownPagination(presenter as OnRequestPageListener) }

    override fun getLayoutId(): Int = R_2.layout.screen_assessments_and_reviews_frame

    override fun isTransparent() = isTablet

    override fun createAdapter(): AssessmentsAndReviewsAdapter =
        AssessmentsAndReviewsAdapter(scrollDownListener, presenter as AssessmentsAndReviewsPresenter)

    /**
     * super.bindView runs first because list and root are used below, and the lazy toolbar lookup
     * also needs root to be set.
     */
    override fun bindView(view: View) {
        super.bindView(view)
        list.setHasFixedSize(false)
        list.itemAnimator = null
        list.addItemDecoration(StubLineDecorator(context))
        toolbar.title = context.resources.getString(R_2.string.common_review_ratings_and_reviews_title)
        toolbar.setNavigationIcon(R_2.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener { presenter.back() }
        // On tablets the screen is transparent, as isTransparent returns, and a tap on the root
        // view also navigates back.
        if(isTablet){
            root.setOnClickListener{presenter.back()}
        }
    }

    fun showNoNetworkToast() {
        Notifier.notify(
            root,
            R_2.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    /**
     * Resets the shared pagination listener and then signals a bottom scroll, in that order, so
     * the signal starts from the listener's cleared state.
     */
    fun resetPage() {
        scrollDownListener.reset()
        scrollDownListener.onScrollIsDown()
    }

    fun addAll(list: List<FeedbackAndMeta>) {
        (adapter as AssessmentsAndReviewsAdapter).addData(list)
    }

    fun setData(list: List<FeedbackAndMeta>) {
        (adapter as AssessmentsAndReviewsAdapter).setData(list)
    }

    /** Binds every row again (after reviews were hidden). */
    override fun refreshAll() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Offers a single complain button; the click handler ignores which button was chosen and opens
     * the complaint dialog for the given program and user.
     */
    fun showActionsDialog(programId: Int, userId: Int) {
        val dialog = BottomSheetDialogBuilder()
            .button(context.getString(R_2.string.common_ugc_complain), null, "negative")
        dialog.show(root) { _, _ ->
            showComplainDialog(programId, userId)
        }
    }
    private fun showComplainDialog(programId: Int, userId: Int) {
        complainFeature.complainDialog(
            "learning_programs",
            programId,
            "review",
            userId
        ){
            // Runs after the complaint is sent: the presenter first gets the reported user, then
            // the adapter's live row list to check.
            presenter.complainContent(userId)
            (presenter as AssessmentsAndReviewsPresenter).validateComplainContent((adapter as AssessmentsAndReviewsAdapter).getItemList())
        }.create(context).show()
    }
}
