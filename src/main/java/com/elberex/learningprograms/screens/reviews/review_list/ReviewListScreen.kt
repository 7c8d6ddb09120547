/*
 * Shows a paged list of reviews for the item described by the screen's ReviewListArguments. The
 * pagination object asks the view model for a page through its listener, and the view model's
 * dataFlow carries results back to the collector in onCreate. That collector fills the adapter and
 * tells the pagination whether the last page was reached, or reports an error. refresh resets the
 * pagination and signals a scroll to the bottom, and it runs on create, on every resume and on
 * swipe.
 */
package com.elberex.learningprograms.screens.reviews.review_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.LearningProgramsRouter
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

import kotlinx.coroutines.launch

class ReviewListScreen : ElberexScreen(), ReviewListAdapter.ClickListener {

    private val viewModel: ReviewListViewModel by viewModels()

    /**
     * Resolved lazily from the application's assembly as a Boolean bound under the IsTablet
     * qualifier; the boxed class is used because the lookup takes a Java class.
     */
    private val isTablet: Boolean by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)
    }

    /**
     * The finish callback passed to onLoadPage is not used here; completion is reported later from
     * the dataFlow collector through onLoadPageFinished or onLoadPageError.
     */
    private val paging = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            ((arguments as? ReviewListArguments)?.let {
                viewModel.getData(
                    it.itemId,
                    it.contentType,
                    it.moduleId,
                    page,
                    it.isFinishedEntity,
                    it.isFeedbackAvailable,
                    it.isAnotherUserFeedbackAvailable
                )
            })
        }
    })

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R_2.layout.screen_review_list, container, false)

    override fun onCreate() {
        super.onCreate()

        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
        val list = root.findViewById<RecyclerView>(R_2.id.list)

        val adapter = ReviewListAdapter(paging, this)
        val manager = LinearLayoutManager(context)

        list.layoutManager = manager
        list.adapter = adapter
        list.addItemDecoration(StubLineDecorator(context))

        toolbar.title = context.resources.getString(R_2.string.common_review_ratings_and_reviews_title)
        toolbar.setNavigationIcon(R_2.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        // On tablets, a tap on the root view goes back the same way as the toolbar arrow.
        if (isTablet) root.setOnClickListener { navigate(Navigation.Back()) }

        val swipeLayout = root.findViewById<SwipyRefreshLayout>(R_2.id.swipe_layout)

        swipeLayout.setOnRefreshListener {
            refresh()
        }

        lifeCycleScope.launch {
            viewModel.dataFlow.collect {
                // Loading needs no handling of its own, but it still reaches the line below that
                // clears the spinner.
                when (it) {
                    is ReviewListViewModel.Result.Error -> {
                        paging.onLoadPageError()
                        showMessage(CommonMessage.error(it.t))
                    }
                    is ReviewListViewModel.Result.Loading -> {

                    }
                    is ReviewListViewModel.Result.Success -> {
                        // The whole item list from the result is handed to the adapter on each
                        // success, page by page.
                        adapter.setItems(it.items)
                        paging.onLoadPageFinished(it.isLastPage)
                    }
                }
                // Runs for every result, so the swipe indicator stops whether the load succeeded
                // or failed.
                swipeLayout.isRefreshing = false
            }
        }
        refresh()
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        // Resetting first makes the following scroll signal start again from the first page.
        paging.reset()
        paging.onScrollIsDown()
    }

    override fun onClick(rating: Float) {

    }

    override fun onEditCLick(userHasFeedback: Boolean) {
        ((arguments as? ReviewListArguments)?.let {
            navigate(
                LearningProgramsRouter.toEditReviewScreen(
                    -1f,
                    it.itemId,
                    it.contentType,
                    it.moduleId,
                    it.reviewCount,
                    it.isFinishedEntity,
                    it.isFeedbackAvailable,
                    it.isFeedbackCommentAvailable,
                    it.isAnotherUserFeedbackAvailable,
                    !userHasFeedback
                )
            )
        })

    }

    override fun onReviewActionsClick(entityId: Int, userId: Int) {
        // The list is looked up again because the screen keeps no reference to it; after the
        // dialog's callback, all rows are redrawn.
        val list = root.findViewById<RecyclerView>(R_2.id.list)
        viewModel.showReviewActionsDialog(entityId, userId) {
            list.adapter?.notifyDataSetChanged()
        }
    }
}
