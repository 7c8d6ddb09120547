/*
 * Lets the user type a domain or pick one from a list of recent domains, and hands each choice to
 * the view model. The screen then follows the view model's state: Loading locks the field, Input
 * and Error unlock it, Error shows a message, and Success opens the united login screen with the
 * returned auth types. A second flow feeds the recent-domain list. The adapter's item count
 * decides whether the "earlier" block is shown. Every resume calls request() on the view model.
 */
package com.elberex.authorization.screens.united_url_login

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R_2
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexCircleProgressButtonView
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.coroutines.launch

class UnitedUrlScreen : ElberexScreen() {

    /**
     * One view model instance backs every listener and both collectors below, so all input and
     * state run through it.
     */
    private val viewModel: UnitedUrlViewModel by viewModels()


    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_frame_united_url_login, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val button = root.findViewById<ElberexCircleProgressButtonView>(R_2.id.go_to_login)
        val helpButton = root.findViewById<ElberexButtonView>(R_2.id.login_help)
        val urlEditText = root.findViewById<ElberexEditText>(R_2.id.url_login)
        val recyclerView = root.findViewById<RecyclerView>(R_2.id.list)
        val earlierContainer = root.findViewById<View>(R_2.id.earlier_container)

        helpButton.setOnClickListener {
            viewModel.onHelpClick()
        }
        button.setOnClickListener {
            // Sends the raw text, untrimmed; the text watcher below only controls whether the
            // button can be pressed.
            viewModel.onDomainInput(urlEditText.text.toString())
        }
        val inputListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Any blank text disables the button: "" and "   " disable it, while " a " enables
                // it.
                button.isEnabled = !s.isNullOrBlank()
            }
        }
        urlEditText.addTextChangedListener(inputListener)
        // Both row actions pass the row's domain to the view model, which decides whether to log
        // in with it or drop it.
        val adapter = RecentDomainAdapter { domain, action ->
            when (action) {
                Action.Click -> viewModel.onDomainClick(domain)
                Action.Remove -> viewModel.onRemoveDomainClick(domain)
            }
        }
        // The flexbox layout wraps the items across rows instead of stacking them in one column.
        recyclerView.layoutManager = FlexboxLayoutManager(context)
        recyclerView.adapter = adapter
        // The "earlier" block is shown only while there are recent domains
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            private fun updateVisibility() {
                earlierContainer.visibility = if (adapter.itemCount > 0) View.VISIBLE else View.GONE
            }

            // Moves and in-place changes keep the item count, so only these callbacks can change
            // visibility; for example, removing the last item gives 0 and hides the block.
            override fun onChanged() = updateVisibility()

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateVisibility()

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateVisibility()
        })

        // The collector runs in the screen's lifecycle scope, so it stops with the screen.
        lifeCycleScope.launch {
            viewModel.state.collect {
                when (it) {
                    is UnitedUrlViewModel.State.Error -> {
                        button.showButton()
                        urlEditText.isEnabled = true

                        // An IllegalStateException is treated as "portal not found" and shown with
                        // the domain that failed; any other error goes to the generic error
                        // message.
                        if (it.error is IllegalStateException) {
                            val message = context.getString(R_2.string.auth_portal_not_found_error, it.domain)
                            showMessage(Message.Text(message))
                        } else {
                            showMessage(CommonMessage.error(it.error))
                        }
                    }

                    is UnitedUrlViewModel.State.Input -> {
                        button.showButton()
                        urlEditText.isEnabled = true
                    }
                    is UnitedUrlViewModel.State.Loading -> {
                        button.showLoading()
                        // Locking the field while loading keeps the text matching the request in
                        // flight.
                        urlEditText.isEnabled = false
                    }
                    is UnitedUrlViewModel.State.Success -> {
                        // Clearing the field also fires afterTextChanged, which disables the
                        // button until new text is typed.
                        urlEditText.setText(null)
                        navigate(AuthRouter.toUnitedLoginScreen(it.authTypes))
                    }
                }
            }
        }

        lifeCycleScope.launch {
            viewModel.domainFlow.collect {
                // Each emission replaces the shown list, and the adapter notifications that follow
                // update the "earlier" block through the observer above.
                adapter.submitList(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from the login screen, so the view model
        // can reload its data each time.
        viewModel.request()
    }
}
