/*
 * Shows the status list for one material, with pull-to-refresh, a filter menu item and an
 * empty-state view. The screen's Arguments set the toolbar title and feed both the filter
 * component and each request. refresh() asks the view model to load. The view model's state is
 * combined with the filter flow to fill the adapter, pick the empty-view state and show or hide
 * the filter item. Tapping an item opens its attempts screen and sets a flag so the list reloads
 * once when this screen resumes.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.MaterialStatusModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.materials_tab.filter.FilterScreenComponent
import com.elberex.myteam.screens.materials_tab.material_status_list.adapter.MaterialStatusListAdapter
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

internal class MaterialStatusListScreen : ElberexScreen() {

    private val viewModel: MaterialStatusListViewModel by viewModels()
    /**
     * The filter gets null arguments unless this screen received its own Arguments; otherwise it
     * is limited to this module, parent and single content type, users only.
     */
    private val filterScreenComponent = FilterScreenComponent.Builder()
        .arguments {
            if (it !is MaterialStatusListScreen.Arguments) return@arguments null
            FilterScreenComponent.Arguments(
                moduleId = it.moduleId,
                parentId = it.parentId,
                contentTypes = listOf(it.contentType),
                usersOnly = true
            )
        }.build(this)
    /**
     * Set in onItemClick and cleared in onResume, so returning from the attempts screen reloads
     * exactly once.
     */
    private var reloadOnResume: Boolean = false

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ) = layoutInflater.inflate(R_2.layout.screen_myteam_materials_list, container, false)
        .apply {
            val toolbar = findViewById<ElberexToolbar>(R_2.id.toolbar)
            toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
            // onCreate looks up the filter item in this menu, so the menu must be inflated here
            // first.
            toolbar.inflateMenu(R_2.menu.menu_employee_materials)
        }

    override fun onCreate() {
        super.onCreate()
        val adapter = MaterialStatusListAdapter { onItemClick(it) }
        val toolbar = getRoot().findViewById<ElberexToolbar>(R_2.id.toolbar)
        val emptyView = getRoot().findViewById<EmptyFrameView>(R_2.id.empty_view)
        val refreshLayout = getRoot().findViewById<SwipyRefreshLayout>(R_2.id.swipe_layout)
        val recyclerView = getRoot().findViewById<RecyclerView>(R_2.id.list)

        val filterMenuItem = toolbar.menu.findItem(R_2.id.filter)

        (arguments as? MaterialStatusListScreen.Arguments)
                ?.let { toolbar.title = it.title }

        refreshLayout.setOnRefreshListener { refresh() }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        lifeCycleScope.launch {
            // Every filter emission triggers a new request, so changing the filter reloads the
            // list.
            filterScreenComponent.flow.collect { refresh() }
        }

        lifeCycleScope.launch {
            viewModel
                .stateFlow
                .combine(filterScreenComponent.flow) { result, filterModel ->
                    refreshLayout.isRefreshing = false
                    emptyView.setState(when (result) {
                        is MaterialStatusListViewModel.Result.Error -> {
                            filterMenuItem.isVisible = false
                            showMessage(CommonMessage.NoNetworkError())
                            EmptyFrameView.State.Network
                        }
                        is MaterialStatusListViewModel.Result.Loading -> {
                            filterMenuItem.isVisible = false
                            // Loading clears the items so the empty view can show its loading
                            // state.
                            adapter.setItems(listOf())
                            EmptyFrameView.State.Loading
                        }
                        is MaterialStatusListViewModel.Result.Success -> {
                            // A non-null filter model counts as an active filter. For example, an
                            // active filter with 0 items keeps the filter item visible, shows its
                            // is_new badge and uses the Filter empty state instead of List.
                            val isNew = filterModel != null
                            adapter.setItems(result.items)
                            filterMenuItem.isVisible = isNew || result.items.isNotEmpty()
                            filterMenuItem.actionView?.findViewById<View>(R_2.id.is_new)?.isVisible = isNew
                            if (isNew) EmptyFrameView.State.Filter else EmptyFrameView.State.List
                        }
                    })
                    // On Error the adapter keeps its previous items, so the network state is
                    // visible only if the list was already empty.
                    emptyView.isVisible = adapter.itemCount == 0
                }
                .collect()
        }
    }

    override fun onResume() {
        super.onResume()
        if (reloadOnResume) {
            reloadOnResume = false
            refresh()
        }
    }

    private fun onItemClick(item: MaterialStatusModel) {
        // Without this screen's Arguments the tap is ignored.
        val args =
                arguments as? MaterialStatusListScreen.Arguments ?: return
        // Set before navigating so the reload happens on return.
        reloadOnResume = true
        navigate(
            MyTeamAndroidRouter.toMaterialStatusAttemptsListScreen(
                moduleId = args.moduleId,
                contentType = item.contentType,
                id = item.id,
                status = item.status,
                parentId = args.parentId
            )
        )
    }

    private fun refresh() {
        // Without this screen's Arguments no request is made.
        val arguments = arguments as? MaterialStatusListScreen.Arguments ?: return
        viewModel.request(
            type = arguments.contentType,
            materialId = arguments.id,
            parentId = arguments.parentId
        )
    }

    /**
     * Supplied by the caller; moduleId and parentId are passed on to the filter and the attempts
     * screen, and id is the material being requested.
     */
    class Arguments(
            val moduleId: Int,
            val contentType: String,
            val id: Int,
            val title: String,
            val parentId: ParentId
    ) : ScreenArguments
}
