/*
 * Shows a category picker as a filter screen, loading its list through
 * FilterSelectCategoryViewModel and reading everything it needs from its Arguments. On create it
 * sets the toolbar title and restores the preselected ids. Search and reload both call request
 * with the arguments' module and parent ids. The chosen ids go back through the arguments'
 * callback.
 */
package com.elberex.myteam.screens.materials_tab.filter.category

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.materials_tab.filter.common.FilterSelectScreen
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.IsTransparentScreen

@IsTransparentScreen
class FilterSelectCategoryScreen : FilterSelectScreen() {
    /**
     * The inner lazy is read at once with value, so the store, model and destroy listener are
     * created together on first access of viewModel. The model is then registered with
     * withViewModel.
     */
    override val viewModel: FilterSelectCategoryViewModel by lazy {
        val screen = this as AndroidScreen
        val model = lazy {
            // The view model lives in its own store, released through the screen's lifecycle
            val store = ViewModelStore()
            val created = ViewModelProvider(store, FeatherDiViewModelFactory())
                .get(FilterSelectCategoryViewModel::class.java)
            screen.addLifecycleListener(object : Screen.LifecycleListener {
                // Clearing the store calls onCleared on the model, which cancels its
                // viewModelScope and so any request still running.
                override fun onDestroy() {
                    store.clear()
                }
            })
            created
        }.value
        withViewModel(model)
        model
    }

    override fun onCreate() {
        super.onCreate()

        root.findViewById<ElberexToolbar>(MyTeamResources.id.toolbar)
            .setTitle(com.elberex.myteam.MyTeamResources.string.common_category_text)

        (arguments as? Arguments)?.let {
            setSelectedIds(it.selectedIds)
        }
    }

    override fun search(query: String) {
        (arguments as? Arguments)?.also {
            // Search passes updateData as false together with the query. Reload passes true and
            // leaves the query at its default of an empty string.
            viewModel.request(it.moduleId, it.manageId, false, query)
        }
    }

    override fun reload() {
        (arguments as? Arguments)?.also {
            viewModel.request(it.moduleId, it.manageId, true)
        }
    }

    /**
     * Without Arguments the selection is silently dropped.
     */
    override fun onResult(selectedIds: List<Int>) {
        (arguments as? Arguments)?.callback?.invoke(selectedIds)
    }

    class Arguments(
        val moduleId: Int,
        val manageId: ParentId,
        val selectedIds: List<Int>,
        val callback: (selectedIds: List<Int>) -> Unit
    ) : ScreenArguments
}
