/*
 * Shows one employee's profile as a list: a header row with the name and avatar, followed by
 * grouped rows for contacts, groups and chief. `onCreate` finds the views and chains a one-view
 * header adapter with the info adapter in a `ConcatAdapter`. It then collects the view model's
 * state flow for the argued `userId` and calls `requestUser`. Each emitted state stops the refresh
 * spinner, sets the empty view's state, and turns the user into a list of sections for the info
 * adapter. Pull-to-refresh and phone, email and group taps go back through the view model or open
 * dialogs.
 */
package com.ixvator.orgstructure.ui.user_details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixvator.orgstructure.R_2
import com.ixvator.orgstructure.dialog.OrgStructureContactDialog
import com.ixvator.orgstructure.dialog.OrgStructureGroupRouteDialog
import com.elberex.common.view.OneViewAdapter
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.core.services.CopyService
import com.elberex.core.setImage
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

import kotlinx.coroutines.launch

class OrgStructureUserDetailsScreen : ElberexScreen() {

    // The view model lives in its own store, which is cleared when the screen is destroyed
    private val viewModel: OrgStructureUserDetailsViewModel by lazy {
        // Because the property is lazy, the model and store are built on the first access, which
        // is inside the collector or the `requestUser` call at the end of `onCreate`.
        val store = ViewModelStore()
        val model = ViewModelProvider(store, FeatherDiViewModelFactory())
            .get(OrgStructureUserDetailsViewModel::class.java)
        (this as AndroidScreen).addLifecycleListener(object : Screen.LifecycleListener {
            override fun onDestroy() {
                super.onDestroy()
                store.clear()
            }
        })
        withViewModel(model)
        model
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R_2.layout.screen_org_structure_user_details, container, false)

    override fun onCreate() {
        super.onCreate()
        val toolbar: ElberexToolbar = root.findViewById(R_2.id.toolbar)
        // This is a safe cast, so with any other argument type the back button does nothing.
        toolbar.setNavigationOnClickListener { (arguments as? Arguments)?.onBack?.invoke() }
        toolbar.setTitle(context.getString(R_2.string.common_employee_profile_text))
        val recycler: RecyclerView = root.findViewById(R_2.id.list)
        val emptyView: EmptyFrameView = root.findViewById(R_2.id.empty_view)
        val refresh: SwipeRefreshLayout = root.findViewById(R_2.id.refresh)
        recycler.layoutManager = LinearLayoutManager(context)
        // Passing the recycler with `false` gives the header the recycler's layout params without
        // attaching it; `ConcatAdapter` adds it as the first row instead.
        val header = LayoutInflater.from(context).inflate(R_2.layout.item_org_sturcture_user_header, recycler, false)
        val title: TextView = header.findViewById(R_2.id.title)
        val image: ImageView = header.findViewById(R_2.id.image)
        // The spinner is not stopped here; it is turned off when the collector receives the next
        // state.
        refresh.setOnRefreshListener { viewModel.requestUser() }
        val headerAdapter = OneViewAdapter().apply {
            setView(header)
        }
        val infoAdapter = OrgStructureUserInfoAdapter(
            onPhoneClick = { phone ->
                showDialog(OrgStructureContactDialog(
                    contact = phone,
                    onContactClick = { PhoneCallAppLauncher().start(phone) },
                    onCopyClick = { CopyService.copy(context, phone) }
                ))
            },
            onEmailClick = { email ->
                showDialog(OrgStructureContactDialog(
                    contact = email,
                    onContactClick = { EmailAppLauncher().start(null, false, email) },
                    onCopyClick = { CopyService.copy(context, email) }
                ))
            },
            onGroupClick = { group -> showDialog(OrgStructureGroupRouteDialog(group.flatten())) }
        )
        // Only the info adapter drives visibility, so the header alone never counts. For example,
        // `submitData(emptyList())` reports 0, which hides the list and shows the empty view.
        infoAdapter.addOnChangeListener { count ->
            if (count == 0) {
                recycler.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
            } else {
                recycler.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }
        }
        // Loading stays until the first state arrives and replaces it with Network or List.
        emptyView.setState(EmptyFrameView.State.Loading)
        recycler.adapter = ConcatAdapter(headerAdapter, infoAdapter)
        lifeCycleScope.launch {
            // Without `Arguments`, nothing is collected and the screen stays in Loading, even
            // though `requestUser` is still called below.
            val args = arguments as? Arguments ?: return@launch
            viewModel.getUserStateFlow(args.userId).collect { state ->
                refresh.isRefreshing = false
                // An error both shows a message and switches the empty view to Network; it is
                // visible only if the info list is empty.
                if (state.error != null) showMessage(CommonMessage.error(state.error))
                emptyView.setState(
                    if (state.error != null) EmptyFrameView.State.Network else EmptyFrameView.State.List)

                val user = state.user
                if (user != null) {
                    title.text = user.name
                    image.setImage(user.image, R_2.drawable.ic_avatar)
                    // At most three sections are built, and an empty one becomes null and is
                    // dropped. A user with no phone or email still gets a contacts section holding
                    // just the name. A chief with no name, phone or email gives no chief section
                    // at all.
                    infoAdapter.submitData(
                        listOf(

                            // Contacts
                            listOf(
                                user.name.let { OrgStructureUserInfoAdapter.InfoGroup.Item.Name(it) },
                                user.phone?.let { OrgStructureUserInfoAdapter.InfoGroup.Item.Phone(it) },
                                user.email?.let { OrgStructureUserInfoAdapter.InfoGroup.Item.Email(it) }
                            )
                                .filterNotNull()
                                .ifEmpty { null }
                                ?.let { OrgStructureUserInfoAdapter.InfoGroup.Info(it) },

                            // Groups
                            user.groups
                                .map {
                                    // Each row keeps the top-level group for the route dialog and
                                    // the group found by `findLast` for display.
                                    OrgStructureUserInfoAdapter.InfoGroup.Item.Group(
                                        rootGroup = it,
                                        lastGroup = it.findLast()
                                    )
                                }
                                .ifEmpty { null }
                                ?.let { OrgStructureUserInfoAdapter.InfoGroup.Groups(it) },

                            // Chief
                            listOf(
                                user.chief?.name?.let {
                                    OrgStructureUserInfoAdapter.InfoGroup.Item.Name(
                                        it
                                    )
                                },
                                user.chief?.phone?.let {
                                    OrgStructureUserInfoAdapter.InfoGroup.Item.Phone(
                                        it
                                    )
                                },
                                user.chief?.email?.let {
                                    OrgStructureUserInfoAdapter.InfoGroup.Item.Email(
                                        it
                                    )
                                }
                            )
                                .filterNotNull()
                                .ifEmpty { null }
                                ?.let { OrgStructureUserInfoAdapter.InfoGroup.Chief(it) }
                        )
                            .filterNotNull()
                    )
                } else {
                    // A state without a user clears the rows, which shows the empty view through
                    // the change listener.
                    infoAdapter.submitData(emptyList())
                }
            }
        }
        // This first request is made after the collector is launched, and refreshes repeat it.
        viewModel.requestUser()
    }

    /**
     * The screen reads `userId` to choose which user to load and invokes `onBack` from the
     * toolbar's navigation button.
     */
    class Arguments(
        val userId: Int,
        val onBack: () -> Unit
    ) : ScreenArguments
}
