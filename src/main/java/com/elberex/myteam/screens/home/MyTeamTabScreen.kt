/*
 * Shows a two-tab pager, employees and learning materials, for one team parent id, with a toolbar
 * whose title and navigation icon depend on the toolbar state from the view model. The view model
 * is created lazily in a store private to this screen and cleared when the screen is destroyed.
 * onCreate starts three collectors on the screen's lifecycle scope: toolbar state, the selected
 * parent id, and the groups count. The last one either builds tabs from the argument's parent id
 * or calls viewModel.request(). Picking a group in either tab opens TeamSelectDialog, and its
 * result goes to setCurrentParentId.
 */
package com.elberex.myteam.screens.home

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.gone
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.employees.EmployeesAndroidScreen
import com.elberex.myteam.screens.employees.EmployeesSelectedArgument
import com.elberex.myteam.screens.materials_tab.module_list.MaterialModuleListScreen
import com.elberex.myteam.screens.team_select.TeamSelectDialog
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.app.activity.ContainerActivity
import kotlinx.coroutines.launch

class MyTeamTabScreen : ElberexPagerScreen() {

    /**
     * Lazy, so the view model and its store are first built on the first access, which is the
     * toolbar collector in onCreate.
     */
    private val viewModel: MyTeamTabViewModel by lazy {
        val vmStore = ViewModelStore()
        ViewModelProvider(vmStore, FeatherDiViewModelFactory()).get(
            MyTeamTabViewModel::class.java
        ).also {
            // the store lives as long as this screen
            addLifecycleListener(object : Screen.LifecycleListener {
                override fun onDestroy() {
                    super.onDestroy()
                    // ViewModelStore.clear() calls onCleared on the view model it holds, so the
                    // view model's own work ends with this screen.
                    vmStore.clear()
                }
            })
            // Hands the new view model to the base screen before the lazy value is returned.
            withViewModel(it)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // If the arguments are missing or of another type, parentId is treated as null below.
        val arguments = arguments as? Arguments
        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)

        getLifeCycleScope().launch {
            viewModel.getToolbarState(module.id, arguments?.parentId).collect { toolbarState ->
                when (toolbarState) {
                    is MyTeamTabViewModel.ToolbarState.CurrentUser -> {
                        toolbar.title = toolbarState.moduleName
                        // The layout is inflated with no parent and turned into an image by
                        // ViewUtils.convertLayoutToImage. The is_new badge visibility is set first
                        // because the icon is a snapshot, so later view changes would not show.
                        toolbar.navigationIcon = View.inflate(
                            context,
                            R_2.layout.view_menu,
                            null
                        )?.let { view ->
                            val isNew = view.findViewById<ImageView>(R_2.id.is_new)
                            if (toolbarState.isNew) isNew.visible() else isNew.gone()
                            ViewUtils.convertLayoutToImage(context, view)
                        }
                        toolbar.setNavigationOnClickListener {
                            ((context as? ContainerActivity))?.openDrawer()
                        }
                    }
                    is MyTeamTabViewModel.ToolbarState.EmployeeUser -> {
                        // Viewing another user's team shows a fixed title and a back arrow that
                        // leaves this screen.
                        toolbar.setTitle(R_2.string.myteam_team_section_title_text)
                        toolbar.setNavigationIcon(R_2.drawable.ic_arrow_back)
                        toolbar.setNavigationOnClickListener {
                            navigate(Navigation.Back())
                        }
                    }
                }
            }
        }

        getLifeCycleScope().launch {
            viewModel.getSelectedParentId().collect {
                // Each emitted parent id rebuilds both tabs.
                setTabs(getScreens(it))
            }
        }

        getLifeCycleScope().launch {
            viewModel.requestGroupsCount().collect {
                // With an explicit parent id, tabs are rebuilt from it on every count emission.
                // Without one, only viewModel.request() is called, and tab building is left to the
                // selected-parent collector above.
                if (arguments?.parentId != null) {
                    setTabs(getScreens(arguments.parentId))
                } else {
                    viewModel.request()
                }
            }
        }
    }

    internal fun getScreens(parentId: ParentId): List<ElberexPagerScreen.ScreenPagerAdapter.TabItem> {
        // The order is employees first, then materials. Both tabs get the same parentId and the
        // same ::onGroupSelectClick callback, so either tab can open team selection.
        return listOf(
            createTab(
                context.getString(R_2.string.myteam_users_tab),
                EmployeesAndroidScreen::class.java,
                EmployeesSelectedArgument(parentId, ::onGroupSelectClick)
            ),
            createTab(
                context.getString(R_2.string.myteam_learning_tab_title),
                MaterialModuleListScreen::class.java,
                MaterialModuleListScreen.Arguments(parentId, ::onGroupSelectClick)
            )
        )
    }

    internal fun onGroupSelectClick(id: ParentId?) {
        // id may be null. The dialog's chosen id is passed straight to setCurrentParentId.
        showDialog(
            TeamSelectDialog(this, id) {
                viewModel.setCurrentParentId(it)
            }
        )
    }

    fun showEmployeesTab() {
        // Tabs are found by screen class, which must match the classes passed to createTab in
        // getScreens.
        showTab(EmployeesAndroidScreen::class.java)
    }

    fun showMaterialTab() {
        showTab(MaterialModuleListScreen::class.java)
    }

    /**
     * A null parentId makes onCreate call viewModel.request() instead of building tabs directly.
     */
    class Arguments(
        val parentId: ParentId?
    ) : ScreenArguments
}
