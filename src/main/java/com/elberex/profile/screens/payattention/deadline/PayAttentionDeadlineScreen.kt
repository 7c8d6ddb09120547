/*
 * Builds the deadline list screen. It creates its view model lazily in a store of its own, and
 * wires up toolbar back navigation, an adapter whose clicks route by entity type, an empty-state
 * view, pull-to-refresh and a reload each time the screen is shown. A coroutine collects pages
 * from the view model, stops the refresh spinner, shows an error message when a page carries one,
 * and submits each page with a callback that puts the empty view into Network or List state. In
 * onCreate, all listeners and the collector are set up before the closing resetPage starts
 * loading, and the view model's flow yields on start so that first page is not lost.
 */
package com.elberex.profile.screens.payattention.deadline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.R_2
import com.elberex.screens.Screen

import kotlinx.coroutines.launch

class PayAttentionDeadlineScreen: ElberexScreen() {
    /**
     * Being lazy, the store and model are first created when the collecting coroutine reads
     * viewModel.
     */
    private val viewModel: PayAttentionDeadlineViewModel by lazy {
        val store = ViewModelStore()
        // A fresh ViewModelStore belongs to this screen alone, so the model is not shared with
        // other screens.
        val model = ViewModelProvider(store, FeatherDiViewModelFactory())
            .get(PayAttentionDeadlineViewModel::class.java)
        // The view model store lives as long as this screen
        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onDestroy() {
                super.onDestroy()
                // Clearing the store calls onCleared on the model it holds.
                store.clear()
            }
        })
        withViewModel(model)
        model
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): View {
        return layoutInflater.inflate(R_2.layout.screen_pay_attention_deadline, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        root.findViewById<ElberexToolbar>(R_2.id.toolbar)
            .setNavigationOnClickListener { navigate(Navigation.Back()) }

        // For "trajectory" the entity id is passed as the second argument with null as the third;
        // for "learning_programs" the order is swapped. Any other type only shows a message.
        val adapter = PayAttentionDeadlineAdapter {
            when (it.id.entityType) {
                "trajectory" -> navigate(ProfileAndroidRouter.toLearningItem(it.moduleId, it.id.entityId, null))
                "learning_programs" -> navigate(ProfileAndroidRouter.toLearningItem(it.moduleId, null, it.id.entityId))
                else -> showMessage(Message.Resource(R_2.string.common_old_api_stub_will_be_available_in_new_version_hint))
            }
        }

        val emptyView = root.findViewById<EmptyFrameView>(R_2.id.empty_view)
        // A count of 0 shows the empty view; any positive count hides it.
        adapter.addOnChangeListener { itemCount ->
            if (itemCount == 0) emptyView.visibility = View.VISIBLE
            else emptyView.visibility = View.GONE
        }
        val swipeLayout = root.findViewById<SwipeRefreshLayout>(R_2.id.swipe_layout).apply {
            setOnRefreshListener {
                // A pull restarts paging from the first page. The spinner is turned off when the
                // next page arrives in the collector.
                adapter.resetPage()
            }
        }
        root.findViewById<RecyclerView>(R_2.id.list).apply { this.adapter = adapter }
        addLifecycleListener(object : Screen.LifecycleListener{
            override fun onShowed() {
                super.onShowed()
                // Runs on every showing, so returning to this screen, for example from a learning
                // item, fetches the current page again.
                adapter.reloadCurrentPage()
            }
        })
        lifeCycleScope.launch {
            viewModel.getDeadlineItemsFlow()
                .collect { items ->
                    swipeLayout.isRefreshing = false
                    val error = items.page.error
                    if (error != null) {
                        // An errored page is still submitted, so its callback can put the empty
                        // view into Network state rather than List.
                        showMessage(CommonMessage.error(error))
                        adapter.submitData(items) {
                            emptyView.setState(EmptyFrameView.State.Network)
                        }
                    } else {
                        adapter.submitData(items) {
                            emptyView.setState(EmptyFrameView.State.List)
                        }
                    }
                }
        }
        // Loading state shows until the first submission's callback replaces it. resetPage comes
        // last so the collector launched above is already in place to receive the first page.
        emptyView.setState(EmptyFrameView.State.Loading)
        adapter.resetPage()
    }
}
