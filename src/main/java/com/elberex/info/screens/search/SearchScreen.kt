/*
 * Shows a paged search over info materials: every edit of the query field goes to the view model,
 * which supplies pages of results for the module and the optional category. The module id is taken
 * in bind and read when onCreate starts collecting pages, so the page flow uses whatever id bind
 * set before, or 0. Adapter callbacks send a row click to the material screen and favorite and
 * download clicks to the view model, while a separate collection pushes download status changes
 * into the adapter.
 */
package com.elberex.info.screens.search

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.module.ElberexModule
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.R_2
import com.elberex.info.screens.search.adapter.SearchAdapter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The info search opened from the root or a category (the whole knowledge base when no category
 * is given): the found materials with their favorite marks and downloads.
 */
class SearchScreen : ElberexScreen() {

    /**
     * A null category id is passed on to the view model unchanged.
     */
    class SearchScreenArguments(val categoryId: Int?) : ScreenArguments

    private val viewModel: SearchViewModel by viewModels()
    /**
     * 0 until bind runs with an ElberexModule; download clicks read it at the time of the click.
     */
    private var moduleId = 0

    private val adapter = SearchAdapter { _, action, item, _ ->
        when (action) {
            is SearchAdapter.InfoViewHolder.Action.OnItemClick ->
                navigate(InfoAndroidRouter.toMaterialScreen(item.categoryId, item.id))
            is SearchAdapter.InfoViewHolder.Action.OnFavoriteClick -> viewModel.onFavoriteClick(item)
            is SearchAdapter.InfoViewHolder.Action.OnDownloadClick -> viewModel.onDownloadCLick(moduleId, item)
        }
    }

    override fun bind(module: ScreenModule<*, *>) {
        super.bind(module)
        // Any other module type leaves the id at 0.
        moduleId = (module as? ElberexModule<*, *>)?.id ?: 0
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R_2.layout.screen_info_search_list, container, false)

    override fun onCreate() {
        super.onCreate()
        val list = findViewById<RecyclerView>(R_2.id.list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        val empty = findViewById<View>(R_2.id.empty)
        findViewById<Toolbar>(R_2.id.toolbar).setNavigationOnClickListener { navigate(Navigation.Back()) }
        // Arguments of any other type, or none, search with a null category.
        val arguments = arguments as? SearchScreenArguments
        getLifeCycleScope().launch {
            // collectLatest cancels collecting the previous paging stream when getPageFlow emits a
            // new one, so only the newest fills the adapter; after each submit the empty view
            // shows only when the adapter has no rows.
            viewModel.getPageFlow(moduleId, arguments?.categoryId).collectLatest { pages ->
                pages.collect { adapter.submitData(it) { empty.isVisible = adapter.itemCount == 0 } }
            }
        }
        getLifeCycleScope().launch {
            // Runs in its own coroutine so status updates keep arriving while page collection is
            // suspended.
            viewModel.downloadFlow.collect { adapter.updateDownloadStatus(it) }
        }
        findViewById<EditText>(R_2.id.search_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Each change, including clearing the field, sends the whole text; a null editable
            // becomes an empty query.
            override fun afterTextChanged(s: Editable?) {
                viewModel.requestQuery(s?.toString().orEmpty())
            }
        })
    }
}
