/*
 * Shows a transparent selection screen for picking users as a materials filter, built on
 * FilterSelectScreen. Everything it does reads the Arguments it was opened with. onCreate sets the
 * toolbar title and pre-selects the given ids. search and reload pass the same module, parent and
 * content type to FilterSelectUserViewModel.request, and onResult hands the chosen ids back
 * through the callback.
 */
package com.elberex.myteam.screens.materials_tab.filter.user

import com.elberex.core.experemental.screens.viewModels
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.materials_tab.filter.common.FilterSelectScreen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.IsTransparentScreen

@IsTransparentScreen
class FilterSelectUserScreen : FilterSelectScreen() {

    /**
     * selectedIds sets the initial selection, and callback receives the final list of ids when
     * onResult runs.
     */
    class Arguments(
        val moduleId: Int,
        val parentId: ParentId,
        val contentType: String?,
        val selectedIds: List<Int>,
        val callback: (List<Int>) -> Unit
    ) : ScreenArguments

    override val viewModel: FilterSelectUserViewModel by viewModels()

    override fun onCreate() {
        super.onCreate()
        root.findViewById<ElberexToolbar>(R.id.toolbar).setTitle(R.string.common_user_text)
        withArguments<Arguments> {
            setSelectedIds(selectedIds)
        }
    }

    /**
     * Typed queries ask with updateData false, while reload asks with true and the default empty
     * query.
     */
    override fun search(query: String) {
        withArguments<Arguments> {
            viewModel.request(
                moduleId = moduleId,
                parentId = parentId,
                contentType = contentType,
                updateData = false,
                query = query
            )
        }
    }

    override fun reload() {
        withArguments<Arguments> {
            viewModel.request(
                moduleId = moduleId,
                parentId = parentId,
                contentType = contentType,
                updateData = true
            )
        }
    }

    override fun onResult(selectedIds: List<Int>) {
        withArguments<Arguments> {
            callback(selectedIds)
        }
    }

}
