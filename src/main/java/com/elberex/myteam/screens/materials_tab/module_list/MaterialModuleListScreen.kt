/*
 * Shows the list of material modules for the parent in the screen's Arguments, with an optional
 * team row above it. onCreate sets up pull-to-refresh, a list that joins a header adapter and a
 * module adapter, and two coroutines that collect the view model's stateFlow and selectGroupFlow.
 * load is called on every resume and every swipe, and it asks the view model for the modules of
 * parentId. Clicking a module logs an analytics event and opens its material list. Clicking the
 * team row passes that group's id to the onGroupSelect callback.
 */
package com.elberex.myteam.screens.materials_tab.module_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common.view.OneViewAdapter
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.materials_tab.module_list.adapter.MaterialModuleListAdapter
import com.elberex.myteam.screens.team_select.TeamSelectItemModel
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

/**
 * Экран списка модулей
 */
class MaterialModuleListScreen : ElberexScreen(), ElberexPagerScreen.ToolbarListener {

    private val viewModel by viewModels<MaterialModuleListViewModel>()

    /**
     * The tracker is looked up in the application assembly on first use, which is the first module
     * click.
     */
    private val tracker by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)
    }

    override fun construct() {
        super.construct()
        view.setTitle(context.getString(MyTeamResources.string.myteam_learning_tab_title))
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(MyTeamResources.layout.screen_myteam_material_module_list, container, false)

    override fun onCreate() {
        super.onCreate()
        val emptyView = root.findViewById<EmptyFrameView>(MyTeamResources.id.empty_view)
        val swipeLayout = root.findViewById<SwipyRefreshLayout>(MyTeamResources.id.swipe_layout)
        // A refresh only calls load again; the stateFlow collector turns the spinner off on its
        // next emission, whatever that result is.
        swipeLayout.setOnRefreshListener {
            load()
        }
        val listView = root.findViewById<RecyclerView>(MyTeamResources.id.list)
        val selectTeamAdapter = OneViewAdapter()
        val materialModuleListAdapter = MaterialModuleListAdapter(::onItemClick)
        // The header adapter comes first, so the team row sits above the modules.
        listView.adapter = ConcatAdapter(selectTeamAdapter, materialModuleListAdapter)
        listView.layoutManager = LinearLayoutManager(context)

        // The team row is inflated once and reused for every selectGroupFlow emission; only its
        // title and click listener change.
        val teamView = LayoutInflater.from(context).inflate(MyTeamResources.layout.item_team_select, listView, false)

        lifeCycleScope.launch {
            viewModel.stateFlow.collect { result ->
                swipeLayout.isRefreshing = false
                val state = when (result) {
                    is MaterialModuleListViewModel.Result.Error -> {
                        // On error the message is shown and the frame is set to Network, but the
                        // adapter keeps the items it already had.
                        showMessage(CommonMessage.error(result.t))
                        EmptyFrameView.State.Network
                    }
                    is MaterialModuleListViewModel.Result.Loading -> EmptyFrameView.State.Loading
                    is MaterialModuleListViewModel.Result.Success -> {
                        materialModuleListAdapter.setItems(result.items)
                        EmptyFrameView.State.List
                    }
                }
                emptyView.setState(state)
                // Visibility comes from the item count, not the state. With 5 items already shown,
                // an Error or Loading result leaves the frame hidden; with 0 items the Network or
                // Loading frame shows.
                emptyView.isVisible = materialModuleListAdapter.itemCount == 0
            }
        }

        lifeCycleScope.launch {
            viewModel.selectGroupFlow.collect {
                if (it == null) {
                    // A null group removes the header row from the list.
                    selectTeamAdapter.setView(null)
                } else {
                    val title = teamView.findViewById<TextView>(MyTeamResources.id.title)
                    when (it) {
                        is TeamSelectItemModel.Email -> {
                            title.setText(MyTeamResources.string.myteam_section_name_label)
                        }
                        is TeamSelectItemModel.Group -> {
                            title.text = it.name

                        }
                    }

                    // The listener captures the current emission, so a click reports the groupId
                    // of the latest group. If the arguments are not Arguments, the click does
                    // nothing.
                    teamView.setOnClickListener { _ ->
                        (arguments as? Arguments)?.onGroupSelect?.invoke(it.groupId)
                    }
                    selectTeamAdapter.setView(teamView)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, so it is requested again after returning from a
        // module's materials.
        load()
    }

    private fun onItemClick(item: MaterialModuleModel) {
        (arguments as? Arguments)?.apply {
            // Only the first content type is tracked; an empty list sends an empty string.
            val contentType = item.contentTypes.firstOrNull()
            tracker.sendMaterialModuleClick(contentType ?: "")
            // The next screen gets this screen's parentId together with the module's id, content
            // types and name.
            navigate(
                MyTeamAndroidRouter.toMaterialListScreen(
                    item.id,
                    item.contentTypes,
                    parentId,
                    item.name
                )
            )
        }
    }

    private fun load() {
        (arguments as? Arguments)?.apply {
            viewModel.request(parentId)
        }
    }

    /**
     * parentId picks which modules are requested; onGroupSelect receives the team row's groupId.
     */
    class Arguments(
        val parentId: ParentId,
        val onGroupSelect: (ParentId) -> Unit
    ) : ScreenArguments

    /**
     * The toolbar is left as it is.
     */
    override fun updateToolbar(toolbar: ElberexToolbar) =
        Unit
}
