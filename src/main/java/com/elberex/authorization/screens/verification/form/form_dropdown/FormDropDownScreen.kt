/*
 * Shows a full-screen, slide-up list of options for one form field and lets the user pick one. The
 * pick is stored in a shared repository under the field id, and then the screen closes. Scroll
 * pagination asks the view model for each page, using the current search text. The view model's
 * state flow then fills the adapter and tells the pagination whether it has reached the last page.
 * Screen creation, a debounced search and a swipe-to-refresh all go through refresh, which resets
 * paging and starts loading again.
 */
package com.elberex.authorization.screens.verification.form.form_dropdown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.FormDropDownItemModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.container_manager.animators.SlideUpScreenAnimator
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.StubPaddingNoImageLineDecorator
import com.elberex.core.visible
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.IsTransparentScreen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

@IsTransparentScreen
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class FormDropDownScreen : ElberexScreen(),
    ContentScreen,
    FormDropDownAdapter.OnItemClickListener {

    private val viewModel: FormDropDownViewModel by viewModels()
    private val selectionRepository = BaseApp.getApplication().assembly.getInstance(FormDropDownRepository::class.java)
    private val isTablet = BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)
    private var query: String = ""
    /**
     * The listener never uses onLoadCallback. Instead, the data-flow collector in onCreate ends
     * each request by calling onLoadPageFinished or onLoadPageError.
     */
    private val paging = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            (arguments as? FormDropDownArguments)?.let {
                // The query is read when the request is made, so each page uses the latest
                // debounced search text. Without FormDropDownArguments, no request is sent.
                viewModel.requestFields(it.id, page, query)
            }
        }
    })

    override fun bind(module: ScreenModule<*, *>) {
        super.bind(module)
        view.setAnimator(SlideUpScreenAnimator())
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_drop_down_frame, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val notFoundTextView = root.findViewById<TextView>(R_2.id.not_found_text)
        val listFrame = root.findViewById<RecyclerView>(R_2.id.list)
        val toolbar = root.findViewById<ElberexToolbar>(com.elberex.core.R_2.id.toolbar)

        (arguments as? FormDropDownArguments)?.let {
            toolbar.title = it.title
        }

        listFrame.addItemDecoration(
            StubPaddingNoImageLineDecorator(context) { _, _ -> false }
        )
        toolbar.inflateMenu(R_2.menu.menu_groups)
        val searchItem = toolbar.menu.findItem(R_2.id.groups_search)
        // Without the search view the screen is left unconfigured
        val searchView = searchItem.actionView as? CustomSearchView ?: return
        searchView.setMaxWidth(Integer.MAX_VALUE)
        searchView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                // The query is stored before refreshing, because the page request reads this
                // field.
                query = text
                refresh(paging)
            }
        })
        searchItem?.isVisible = true

        searchItem?.collapseActionView()
        toolbar.setNavigationIcon(R_2.drawable.ic_close)
        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        val adapter = FormDropDownAdapter(this, paging)

        val swipeLayout = root.findViewById<SwipyRefreshLayout>(com.elberex.core.R_2.id.swipe_layout)
        swipeLayout.setOnRefreshListener {
            refresh(paging)
        }

        root.isFocusableInTouchMode = true

        // On tablets the screen does not cover the whole area, so tapping the background behind
        // the list closes it.
        if (isTablet) {
            root.findViewById<View>(R_2.id.background).setOnClickListener {
                navigate(Navigation.Back())
            }
        }

        listFrame.adapter = adapter
        listFrame.layoutManager = LinearLayoutManager(context)

        // Every state the view model publishes comes through here and drives both the views and
        // the pagination.
        lifeCycleScope.launch {
            viewModel.dataFlow.collect { state ->
                when (state) {
                    is FormDropDownViewModel.Result.Error -> {
                        // Tells the pagination that the page failed, so it is not left waiting for
                        // a result.
                        paging.onLoadPageError()
                        showMessage(CommonMessage.error(state.t))
                    }
                    is FormDropDownViewModel.Result.Loading -> {

                    }
                    is FormDropDownViewModel.Result.Success -> {
                        // "Not found" appears only when a non-empty search returns no items. An
                        // empty result with no query still shows the empty list.
                        if (query.isNotEmpty() && state.data.isEmpty()) {
                            visible(notFoundTextView)
                            gone(listFrame)
                        } else {
                            gone(notFoundTextView)
                            visible(listFrame)
                        }
                        // state.data is the whole list collected so far, not only the newest page.
                        adapter.setData(state.data)
                        paging.onLoadPageFinished(state.isLastPage)
                    }
                }
                // Runs for every state, including Loading, so the refresh spinner stops after any
                // emission.
                swipeLayout.isRefreshing = false
            }
        }

        refresh(paging)
    }

    /**
     * The reset clears the paging position, and onScrollIsDown then starts a fresh page request
     * through the listener above.
     */
    fun refresh(pagination: ScrollDownPagination) {
        pagination.reset()
        pagination.onScrollIsDown()
    }

    override fun onItemClick(item: FormDropDownItemModel) {
        // The pick is saved and the screen closes even when the arguments are missing. In that
        // case only the isSelected toggle happens.
        item.isSelected = !item.isSelected
        (arguments as? FormDropDownArguments)?.let {
            // Removing before adding keeps one stored title per field id. For example, picking a
            // second option replaces the first one.
            selectionRepository.remove(it.id)
            selectionRepository.add(it.id, item.title)
        }
        navigate(Navigation.Back())
    }

    /**
     * id chooses which field's options are requested and is the repository key. title is shown on
     * the toolbar.
     */
    class FormDropDownArguments(val id: Int, val title: String) : ScreenArguments

}
