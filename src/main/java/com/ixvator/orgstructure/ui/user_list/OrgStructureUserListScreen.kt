/*
 * Builds the org-structure user list screen: a toolbar with a drawer icon and a search field, a
 * pull-to-refresh list topped by an employee-count header, and phone/email contact dialogs. The
 * view model emits paged state whose items are groups of users. Each emission is flattened into
 * pages of single users for OrgStructureUsersAdapter, and requests coming from the adapter are
 * mapped back to the groups that hold those users. The empty view's state is picked from the page
 * error, the search query and the adapter's item count. The collectors and listeners are set up
 * before requestUsers starts the first load, and the current page is reloaded every time the
 * screen is shown.
 */
package com.ixvator.orgstructure.ui.user_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixvator.orgstructure.R
import com.ixvator.orgstructure.data.model.OrgStructureUserListItemModel
import com.ixvator.orgstructure.data.model.OrgStructureUserListModel
import com.ixvator.orgstructure.dialog.OrgStructureContactDialog
import com.elberex.common.view.OneViewAdapter
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.StubAndroidView
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.paging.PagedSource
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.core.services.CodeException
import com.elberex.core.services.CopyService
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.OnQueryTextDebounceListener
import com.elberex.core.visible
import com.elberex.core.quantityString
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * All view wiring happens in onCreate; the only field is the view model obtained through
 * viewModels().
 */
class OrgStructureUserListScreen : ElberexScreen() {

    /**
     * Navigation callbacks supplied by the host. Each use casts with as?, so a click does nothing
     * when the screen's arguments are not this type.
     */
    class Arguments(
        val openDrawer: () -> Unit,
        val toUser: (id: Int) -> Unit,
        val toSupport: () -> Unit,
    ) : ScreenArguments

    object WrongEmptyState : EmptyFrameView.State.Custom()

    private val viewModel: OrgStructureUserListViewModel by viewModels()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        /**
         * attachToRoot is false: the container only supplies layout params, and the screen
         * attaches the view itself.
         */
        return layoutInflater.inflate(R.layout.screen_org_structure_user_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val root = getRoot()

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            (arguments as? Arguments)?.openDrawer?.invoke()
        }

        with(getLifeCycleScope()) {
            launch {
                // The menu layout is inflated once, outside collect. Each toolbar state reuses it,
                // shows or hides the is_new mark, and renders it to an image that becomes the
                // navigation icon.
                val layout = View.inflate(context, R.layout.view_menu, null)
                viewModel.getToolbarState(module.id).collect {
                    toolbar.title = it.title
                    val drawable = layout?.let { view ->
                        when (it.isNew) {
                            true -> layout.findViewById<ImageView>(R.id.is_new).visible()
                            false -> layout.findViewById<ImageView>(R.id.is_new).gone()
                        }
                        ViewUtils.convertLayoutToImage(context, view)
                    }
                    toolbar.navigationIcon = drawable
                }
            }
        }
        toolbar.inflateMenu(R.menu.menu_search)
        val searchItem = toolbar.menu.findItem(R.id.search)
        // Submit is consumed without doing anything, so only text changes reach requestQuery,
        // through OnQueryTextDebounceListener.
        val listener = OnQueryTextDebounceListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.requestQuery(newText)
                return true
            }
        })
        (searchItem.actionView as? SearchView)?.setOnQueryTextListener(listener)

        // Each time the screen is shown, toolbar state is requested again so the title and is_new
        // mark refresh. On hide, the keyboard is closed through the view, which must be a
        // StubAndroidView.
        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onShowed() {
                super.onShowed()
                viewModel.requestToolbar()
            }

            override fun onHided() {
                super.onHided()
                (view as StubAndroidView).hideKeyboard()
            }
        })

        val list = root.findViewById<RecyclerView>(R.id.list)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.refresh)
        list.layoutManager = LinearLayoutManager(context)
        // The header is inflated against the list only for layout params. It is then given to
        // OneViewAdapter, so it scrolls above the users, and its title is rewritten on every
        // collected page.
        val header = LayoutInflater.from(context).inflate(R.layout.item_org_structure_user_count, list, false)
        val title = header.findViewById<TextView>(R.id.title)

        // Pull-to-refresh reloads users. The spinner is cleared when the next state arrives from
        // getUserListStateFlow.
        refresh.setOnRefreshListener { viewModel.requestUsers() }

        emptyView.setStateView(WrongEmptyState, R.layout.layout_empty_went_wrong)
        // toSupport runs only when the clicked view's id is R.id.support.
        emptyView.setOnClickListener {
            when (it.id) {
                R.id.support -> (arguments as? Arguments)?.toSupport?.invoke()
            }
        }


        val headerAdapter = OneViewAdapter().apply {
            setView(header)
        }
        // Phone and email clicks both open OrgStructureContactDialog. Only the contact action
        // differs (dialer or email app); copy puts the value on the clipboard.
        val adapter = OrgStructureUsersAdapter(
            onUserClick = { (arguments as? Arguments)?.toUser?.invoke(it) },
            onPhoneClick = {
                showDialog(
                    OrgStructureContactDialog(
                        contact = it,
                        onContactClick = {
                            PhoneCallAppLauncher().start(it)
                        },
                        onCopyClick = {
                            CopyService.copy(context, it)
                        }
                    )
                )
            },
            onEmailClick = {
                showDialog(
                    OrgStructureContactDialog(
                        contact = it,
                        onContactClick = {
                            EmailAppLauncher().start(null, false, it)
                        },
                        onCopyClick = {
                            CopyService.copy(context, it)
                        }
                    )
                )
            }
        )
        // A value of 0 hides the whole list, header included, and shows the empty view. Any other
        // value does the reverse.
        adapter.addOnChangeListener {
            if (it == 0) {
                list.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
            } else {
                list.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }
        }
        // Loading is shown until the first page is submitted.
        emptyView.setState(EmptyFrameView.State.Loading)
        // The header adapter comes first, so the count row sits above the users.
        list.adapter = ConcatAdapter(headerAdapter, adapter)


        with(getLifeCycleScope()) {
            launch {
                // Holds the flattening job for the latest state. A new state cancels it, so only
                // one state's flow feeds the adapter at a time.
                var currentRequest: Job? = null

                viewModel
                    .getUserListStateFlow()
                    .collect { state ->
                        refresh.isRefreshing = false

                        currentRequest?.cancel()
                        currentRequest = getLifeCycleScope().launch {
                            // Overwritten by each group's count, so the header shows the count of
                            // the last group visited. For groups with counts 12 then 30, it shows
                            // 30.
                            var countEmployee = 0
                            // Flatten grouped user pages into item pages, remembering which group each item list came from
                            state.items.map { page ->
                                var mapUsers: MutableMap<List<OrgStructureUserListItemModel>, OrgStructureUserListModel> = mutableMapOf()
                                val items = mutableListOf<OrgStructureUserListItemModel>()
                                page.page.items.forEach { model ->
                                    countEmployee = model.count
                                    items += model.items
                                }
                                // The current page flattened to users, keeping the group page's
                                // next, prev and error.
                                val pageItem = PagedSource.Page(
                                    items = items,
                                    next = page.page.next,
                                    prev = page.page.prev,
                                    error = page.page.error,
                                )
                                // Every keyed page is flattened the same way, and each group is
                                // recorded in mapUsers for the reverse mapping.
                                val newPages = mutableMapOf<Int, PagedSource.Page<Int, OrgStructureUserListItemModel>>()
                                page.pages.forEach { (key, value) ->
                                    val pageItems = mutableListOf<OrgStructureUserListItemModel>()
                                    value.items.forEach { item ->
                                        countEmployee = item.count
                                        mapUsers[item.items] = item
                                        pageItems += item.items
                                    }
                                    newPages[key] = PagedSource.Page(
                                        items = pageItems,
                                        next = value.next,
                                        prev = value.prev,
                                        error = value.error,
                                    )
                                }

                                // Translates item requests back into requests for the groups containing those items
                                val request: (PagedSource.Request<OrgStructureUserListItemModel>) -> Unit = {
                                    val items = it.items
                                    val newRequest = mutableListOf<OrgStructureUserListModel>()
                                    items.forEach { item ->
                                        val userItem = mapUsers.keys.firstOrNull { users -> users.contains(item) }
                                        // Each requested user is traced to the first recorded
                                        // group containing it. Users found in no group are
                                        // dropped. Two users from the same group add that group
                                        // twice. The request kind (Reload/Next/Prev/Reset) is kept
                                        // and sent upstream with page.request.
                                        val user = mapUsers[userItem]
                                        if (user != null) {
                                            newRequest.add(user)
                                        }
                                    }
                                    val request =  when(it) {
                                        is PagedSource.Request.Reload -> PagedSource.Request.Reload(newRequest)
                                        is PagedSource.Request.Next -> PagedSource.Request.Next(newRequest)
                                        is PagedSource.Request.Prev -> PagedSource.Request.Prev(newRequest)
                                        is PagedSource.Request.Reset -> PagedSource.Request.Reset(newRequest)
                                    }
                                    page.request(request)
                                }

                                // initialKey passes through unchanged; only the item type changes.
                                PagedSource.ResultPage(
                                    page = pageItem,
                                    pages = newPages,
                                    initialKey = page.initialKey,
                                    request = request,
                                )
                            }.collect {
                                // Plural text based on countEmployee as left by the map step for
                                // this emission.
                                title.text = quantityString(context, R.plurals.common_d_employee_text, countEmployee, countEmployee)
                                // Runs after submission: a page error is shown as a message, then
                                // the empty-view state is picked.
                                adapter.submitData(it) {
                                    it.page.error?.let { error ->
                                        showMessage(CommonMessage.error(error))
                                    }
                                    // CodeException gives WrongEmptyState, and any other error
                                    // gives Network. With no error: a non-empty query gives
                                    // Search, zero items gives Loading, and otherwise List. For
                                    // example, no error, query "an" and zero results gives Search.
                                    emptyView.setState(when {
                                        it.page.error != null -> when (it.page.error) {
                                            is CodeException -> WrongEmptyState
                                            else -> EmptyFrameView.State.Network
                                        }
                                        else -> when {
                                            state.query.isNotEmpty() -> EmptyFrameView.State.Search
                                            adapter.itemCount == 0 -> EmptyFrameView.State.Loading
                                            else -> EmptyFrameView.State.List
                                        }
                                    })
                                }
                            }
                        }
                    }
            }
        }

        // The first load starts only after the state collector and adapter are in place, so the
        // first emission is not missed by the screen.
        viewModel.requestUsers()
        // A separate listener, added after the toolbar one, reloads the adapter's current page
        // every time the screen is shown.
        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onShowed() {
                super.onShowed()
                adapter.reloadCurrentPage()
            }
        })
    }
}
