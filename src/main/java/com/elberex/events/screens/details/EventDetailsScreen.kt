/*
 * Shows the details of one event, with a toolbar for favorite and share, pull-to-refresh, an error
 * state and a list whose callbacks forward user actions to EventDetailsViewModel. onCreate wires
 * every view, then starts collecting the event and favorite flows only when the screen has
 * Arguments. The local event variable is written by the event collector and read by the toolbar
 * and list callbacks. Favorite state reaches the toolbar both from favoriteFlow and, right away,
 * from the click handler.
 */
package com.elberex.events.screens.details

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.utils.TintUtils
import com.elberex.core.utils.requestPermissions
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.events.R
import com.elberex.events.data.repository.DayModel
import com.elberex.events.data.repository.EventModel
import com.elberex.events.dialogs.AddToCalendarDialog
import com.elberex.events.dialogs.ParticipateDialog
import com.elberex.events.screens.details.adapters.EventDetailsAdapter
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch

class EventDetailsScreen : ElberexScreen() {

    private val viewModel: EventDetailsViewModel by viewModels()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_event_details, container, false)
    }

    @Suppress("LongMethod")
    override fun onCreate() {
        super.onCreate()
        // Latest loaded event, null until the first emission; while null, share does nothing and
        // favorite sends an empty name.
        var event: EventModel? = null

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.menu_share_favorite)
        toolbar.title = context.getString(R.string.common_event_title_text)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        toolbar.setOnMenuItemClickListener {
            // Arguments are read on every click; without them the click is consumed and nothing
            // happens.
            val currentArguments: Arguments = (arguments as? Arguments) ?: return@setOnMenuItemClickListener true
            when (it.itemId) {
                R.id.favorite -> {
                    // The new favorite state is the inverse of the item's checked flag; for
                    // example, unchecked passes true, which shows the added snackbar and the
                    // filled icon before favoriteFlow emits.
                    onFavoriteClick(currentArguments.id, event?.name ?: "", !it.isChecked)
                    updateIsFavorite(!it.isChecked, toolbar)
                }
                R.id.share -> event?.let { element ->
                    viewModel.onShareClick(module.id, element.id)
                    navigate(BaseRouter.toShareLink(currentArguments.onShare()))
                }
            }
            // Every menu click is reported as handled, including unknown item ids.
            true
        }

        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.refresh)
        // The spinner started here is cleared by the success collector or by the retry block
        // below.
        refresh.setOnRefreshListener { viewModel.requestData() }

        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty)
        val emptyContent = LayoutInflater.from(context)
            .inflate(R.layout.screen_empty_support_toolbar, emptyView, false)
        val emptyToolbar = emptyContent.findViewById<ElberexToolbar>(R.id.toolbar)
        emptyToolbar.setTitle(R.string.common_nothing_here_error_text)
        emptyToolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        // The click listener on the empty view is installed only once requestSupport emits a
        // non-null value.
        lifeCycleScope.launch {
            viewModel.requestSupport()
                .collect {
                    if (it != null) {
                        emptyView.setOnClickListener { view ->
                            when (view.id) {
                                R.id.support -> navigate(BaseRouter.toSupportScreen())
                            }
                        }
                    }
                }
        }
        // The network state uses its own toolbar, so back navigation still works while the main
        // toolbar's content is replaced by the error view.
        emptyView.setStateView(EmptyFrameView.State.Network, emptyContent)

        val list = root.findViewById<RecyclerView>(R.id.list)
        // The list callbacks need the screen's Arguments; if they are missing, join, leave and
        // add-to-calendar return without doing anything.
        val adapter = EventDetailsAdapter(lifeCycleScope, addToCalendarListener = { time, day ->
            val currentArguments: Arguments = (arguments as? Arguments) ?: return@EventDetailsAdapter
            showDialog(
                AddToCalendarDialog(event?.name) {
                    (context as Activity).requestPermissions(
                        android.Manifest.permission.WRITE_CALENDAR,
                        android.Manifest.permission.READ_CALENDAR
                    ) { isPermissible ->
                        if (isPermissible) {
                            // This runs only after both calendar permissions are granted; a denial
                            // adds nothing and shows no message.
                            viewModel.addToCalendar(currentArguments.id, day, currentArguments.onShare())
                            showMessage(Message.Resource(R.string.events_added_to_calendar_toast_text))
                            event?.let { element ->
                                if (element.status.userState is EventModel.Status.State.Available) {
                                    showDialog(ParticipateDialog(element.name) {
                                        viewModel.join(element.id, time)
                                    })
                                }
                            }
                        }
                    }
                })
        }, onLocationClickListener = { type, day ->
            if (type == DayModel.Type.ZOOM) {
                viewModel.onStartZoomClick(module.id, day)
            }
        }, onJoinListener = { time ->
            val currentArguments: Arguments = (arguments as? Arguments) ?: return@EventDetailsAdapter
            viewModel.join(currentArguments.id, time)
        }, onLeaveListener = {
            val currentArguments: Arguments = (arguments as? Arguments) ?: return@EventDetailsAdapter
            viewModel.leave(currentArguments.id)
        }, onMaterialClickListener = { materialUri, isPlayable ->
            viewModel.onMaterialClick(materialUri, isPlayable)
        })
        list.adapter = adapter

        val currentArguments: Arguments? = arguments as? Arguments
        // Without Arguments nothing is requested or collected, but onScreenStart still runs.
        if (currentArguments != null) {
            lifeCycleScope.launch {
                viewModel.requestEvent(module.id, currentArguments.id)
                    // Shows the error state and keeps retrying the request
                    .retry {
                        it.printStackTrace()
                        emptyView.setState(EmptyFrameView.State.Network)
                        refresh.isRefreshing = false
                        emptyView.visible()
                        adapter.submitData(null)
                        showMessage(CommonMessage.error(it))
                        true
                    }
                    .collect {
                        // Each successful emission hides the error view, stores the event for the
                        // listeners and refreshes the list.
                        refresh.isRefreshing = false
                        emptyView.gone()
                        event = it.event
                        adapter.submitData(it)
                    }
            }

            lifeCycleScope.launch {
                viewModel
                    .favoriteFlow
                    .collect { isFavorite ->
                        updateIsFavorite(isFavorite, toolbar)
                    }
            }

            // Triggers the first load; pull-to-refresh calls the same method.
            viewModel.requestData()
        }

        viewModel.onScreenStart()
    }

    /**
     * The checked flag doubles as the stored favorite state that the click handler inverts, so it
     * must be set together with the icon.
     */
    private fun updateIsFavorite(isFavorite: Boolean, toolbar: Toolbar) {
        val item = toolbar.menu.findItem(R.id.favorite)
        val drawable = if (isFavorite) {
            TintUtils.setDrawableTint(
                context,
                R.drawable.ic_bookmark_active,
                R.color.favoriteActive
            )
        } else {
            TintUtils.setDrawableTint(
                context,
                R.drawable.ic_bookmark,
                R.color.navBarElement
            )
        }
        item.isChecked = isFavorite
        item.icon = drawable
    }

    /**
     * Forwards the toggle and shows the snackbar for the new state, not the old one.
     */
    private fun onFavoriteClick(id: Int, name: String, isFavorite: Boolean) {
        viewModel.onFavoriteClick(id, name, isFavorite)
        if (isFavorite) FavoriteAddedSnackBar(root)
        else FavoriteRemovedSnackBar(root)
    }

    /**
     * The id keys the event request, favorite, join, leave and calendar calls; onShare builds the
     * link text each time it is needed.
     */
    class Arguments(
        val id: Int,
        val onShare: () -> String
    ) : ScreenArguments
}
