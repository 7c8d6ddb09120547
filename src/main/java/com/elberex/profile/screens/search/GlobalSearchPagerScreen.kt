/*
 * Shows a search screen with a pager of result tabs, a toolbar search field and a recent-query
 * list. The view model's types flow builds one "All" tab plus one tab per emitted element, or sets
 * an empty state. Submitted text goes to the visible tab through QueryListener. onPageChanged
 * passes the current query to each newly selected page. The historyFlow collector fills the
 * history adapter.
 */
package com.elberex.profile.screens.search

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common.features.configuration.configuration.data.repository.ModuleType
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.gone
import com.elberex.core.hideKeyboard
import com.elberex.core.visible
import com.elberex.core.dialogs.ModuleUnavailableDialog
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.CodeException
import com.elberex.profile.R_2
import com.elberex.profile.screens.search.page.GlobalSearchScreen
import com.elberex.profile.screens.search.page.SearchHistoryAdapter
import com.elberex.screens.Screen

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class GlobalSearchPagerScreen : ElberexPagerScreen() {

	/**
	 * Implemented by page screens that react to query text. Pages are reached only through casts,
	 * so pages that lack it are skipped.
	 */
	interface QueryListener {
		fun onQueryChange(value: String)
	}

	private val viewModel: GlobalSearchPagerViewModel by viewModels()

	/**
	 * Replaced in onCreate by a lambda that reads the search field's current query. Until then it
	 * is a no-op, so earlier page changes deliver nothing.
	 */
	private var onPageChangeListener : (QueryListener) -> Unit = {}

	override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
		return layoutInflater.inflate(R_2.layout.screen_global_search_pager, container, false)
	}

	override fun onCreate() {
		super.onCreate()
		val toolbar = root.findViewById<Toolbar>(R_2.id.toolbar)
		val empty = root.findViewById<EmptyFrameView>(R_2.id.empty_view)
		val historyLayout =	root.findViewById<View>(R_2.id.history_layout)
		toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
		toolbar.inflateMenu(R_2.menu.menu_search)
		val searchItem = toolbar.menu.findItem(R_2.id.search)
		// Expanded at once so the field is open on entry, because collapsing it later closes the
		// screen.
		searchItem.expandActionView()
		// Set by the last submitted query and read only when types emits an empty list. For
		// example, "ab" trims to 2 characters and keeps SearchStart, while "abc" gives Search.
		var requestState: EmptyFrameView.State = EmptyFrameView.State.SearchStart

		val clearAll = root.findViewById<TextView>(R_2.id.clear_btn)
		val recentlyList = root.findViewById<RecyclerView>(R_2.id.query_list)
		// Hides the history list right away instead of waiting for historyFlow to emit an empty
		// list.
		clearAll.setOnClickListener {
			viewModel.deleteAllQuery()
			gone(historyLayout)
		}
		val searchView = searchItem.actionView as? SearchView
		// A tapped history item is written into the field with submit set to true, so
		// onQueryTextSubmit runs.
		val adapterSearchHistory = SearchHistoryAdapter { item ->
			searchView?.setQuery(item,true)
		}
		recentlyList.layoutManager = LinearLayoutManager(getContext())
		recentlyList.adapter = adapterSearchHistory

		searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
			override fun onMenuItemActionExpand(item: MenuItem): Boolean = false

			override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
				hideKeyboard(root)
				navigate(Navigation.Back())
				return false
			}

		})
		searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
			override fun onQueryTextSubmit(query: String?): Boolean {
				// With no tabs loaded, a submit retries the types request instead of searching.
				if (adapter.itemCount == 0) {
					viewModel.request()
				} else {
					// Only the current tab gets the query here. Other pages get it from
					// onPageChanged when they are selected.
					val value = query?.trim() ?: ""
					(currentTab?.screen as? QueryListener)?.onQueryChange(value)
					requestState = if (value.length >= 3) EmptyFrameView.State.Search
					else EmptyFrameView.State.SearchStart
				}
				return true
			}
			override fun onQueryTextChange(newText: String): Boolean {
				// An empty field shows history and the start state and refreshes the history list.
				// Any text hides the history list.
				if (newText.isEmpty()) {
					visible(historyLayout)
					empty.setState(EmptyFrameView.State.SearchStart)
					viewModel.requestQueryHistory()
				} else gone(historyLayout)
				return true
			}
		})

		onPageChangeListener = { listener ->
			val query = searchView?.query?.toString()?.trim() ?: ""
			listener.onQueryChange(query)
		}

		empty.setState(EmptyFrameView.State.Loading)

		lifeCycleScope.launch {
			viewModel
				.types
				.catch { error ->
					if (error is CodeException) {
						// Code 1006 opens the dialog and keeps the screen open. Any other
						// CodeException shows the error and goes back. Errors of other types are
						// caught with no action.
						if (error.code == 1006) {
							showDialog(ModuleUnavailableDialog())
						} else {
							showMessage(CommonMessage.error(error))
							navigate(Navigation.Back())
						}
					}
				}
				.collect { list ->
					if (list.isEmpty()) {
						empty.setState(requestState)
						adapter.setItems(emptyList())
					} else {
						val baseTab = createTab(
							context.getString(R_2.string.global_search_tab_All_text),
							GlobalSearchScreen::class.java,
							GlobalSearchScreen.Arguments(null)
						)
						// A null name falls back to getDefaultModuleName, which returns an empty
						// string for every type except LearningItems.
						val tabs = list.map {
							createTab(it.name ?: getDefaultModuleName(it.moduleType),
								GlobalSearchScreen::class.java,
								GlobalSearchScreen.Arguments(it.moduleType)
							)
						}
						// The All tab, with a null module type, comes first, so n elements give n
						// + 1 tabs.
						val items = mutableListOf(baseTab)
						items.addAll(tabs)
						empty.setState(EmptyFrameView.State.Search)
						adapter.setItems(items)
					}
				}
		}

		viewModel.request()

		lifeCycleScope.launch {
			viewModel.historyFlow.collect { list ->
				adapterSearchHistory.submit(list)
				// An empty history hides the layout even while the search field is empty.
				if (list.isEmpty()) gone(historyLayout)
			}
		}

		viewModel.requestQueryHistory()

	}

	override fun onPageChanged(item: ScreenPagerAdapter.TabItem, position: Int) {
		super.onPageChanged(item, position)
		// A screen that is not yet constructed gets the query from a lifecycle listener in its
		// onCreate.
		if (item.screen.isConstructed()) {
			(item.screen as? QueryListener)?.let(onPageChangeListener)
		} else {
			// Deliver the current query once the page's screen has been created
			item.screen.addLifecycleListener(object : Screen.LifecycleListener {
				override fun onCreate(screen: Screen<*, *, *, *, *>) {
					(item.screen as? QueryListener)?.let(onPageChangeListener)
				}
			})
		}
	}

	private fun getDefaultModuleName(moduleType: ModuleType) = when (moduleType) {
		ModuleType.LearningItems -> context.getString(R_2.string.global_search_tab_learning_text)
		else -> ""
	}

}
