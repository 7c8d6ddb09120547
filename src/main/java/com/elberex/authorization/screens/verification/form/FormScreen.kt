/*
 * Shows one page of a multi-page verification form as a list and sends the user's answers through
 * FormViewModel. onCreate sets up the views, starts collecting the view model's dataFlow,
 * registers the keyboard listener and then requests the fields. onResume asks for the fields to be
 * updated again. After a successful send, the FormsArguments (sections, page, progress) decide the
 * next step: open the next page, or remove "form" from verification storage and go to the
 * after-login screen. Adapter callbacks open dropdown screens and set whether the send button is
 * enabled, and on tablets the button is hidden while the keyboard is open.
 */
package com.elberex.authorization.screens.verification.form

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R_2
import com.elberex.authorization.data.FormSectionDto
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.NewVerificationAdapter
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.view.DrawableProgressView
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.gone
import com.elberex.core.hideKeyboard
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.elberex.screens.android.view.ToolbarController
import kotlinx.coroutines.launch
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class FormScreen : ElberexScreen(), ContentScreen, KeyboardVisibilityEventListener,
        NewVerificationAdapter.OnItemClickListener {

    private val networkProvider: NetworkStateProvider = BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    /**
     * Holds the current keyboard registration, so it can be unregistered before a new one is made
     * and registrations never stack.
     */
    private var keyboardVisibilityEventListener: Unregistrar? = null

    private val toolbarController: ToolbarController = BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java)
    /**
     * Named Boolean resolved through the IsTablet qualifier. It is read only in
     * onVisibilityChanged.
     */
    private val isTablet: Boolean = BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)

    internal val verificationStorage: UserVerificationStorage = BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)

    private val viewModel: FormViewModel by viewModels()

    /**
     * Starts a plain back navigation itself, then returns false.
     */
    override fun canGoBack(): Boolean {
        navigate(Navigation.Back())
        return false
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the fields on every resume, not only when the screen is first created.
        viewModel.updateFields()
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_verification, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val progressBarView: DrawableProgressView = root.findViewById(R_2.id.progress_bar)
        val sendButtonView: ElberexButtonView = root.findViewById(R_2.id.send_btn)
        val toolbar: Toolbar = root.findViewById(R_2.id.toolbar)
        val listView: RecyclerView = root.findViewById(R_2.id.list)
        val adapter = NewVerificationAdapter(this)
        root.isFocusableInTouchMode = true
        listView.setAdapter(adapter)
        listView.setLayoutManager(LinearLayoutManager(context))

        // The toolbar close icon goes back to "router_screen_login", while canGoBack uses a plain
        // Back.
        toolbar.setNavigationOnClickListener { v -> navigate(Navigation.Back("router_screen_login")) }
        toolbarController.setBackIconToClose()
        sendButtonView.setText(string(context, R_2.string.auth_info_user_next_button))
        sendButtonView.setOnClickListener { v ->
            hideKeyboard(v)
            viewModel.send()
        }

        val arg = arguments
        // Arguments of any other type give null. Then the progress bar is not set and dataFlow is
        // never collected, although the fields are still requested below.
        val currentScreenArg = if (arg is FormScreen.FormsArguments) arg else null

        if (currentScreenArg != null) {
            progressBarView.setMax(currentScreenArg.maxProgress)
            progressBarView.setProgress(currentScreenArg.currentProgress)
            // Collection runs in the screen's lifecycle scope, so every emission updates the list
            // and may trigger navigation.
            getLifeCycleScope().launch {
                viewModel.dataFlow.collect {
                    when (it) {
                        is FormViewModel.Result.Loading -> {
                        }
                        is FormViewModel.Result.Success -> {
                            adapter.setData(it.data)
                            // Error 1007 is shown only for a result that has an error and was not
                            // sent. A sent result with an error goes straight on to navigation.
                            if (it.hasError && !it.isSended) {
                                showMessage(CommonMessage.error(CodeException(1007)))
                            }
                            if (it.isSended) {
                                // The page index is zero-based. With 3 sections, page 0 or 1 opens
                                // page + 1, and page 2 is the last page. Progress values are
                                // passed on unchanged.
                                if (currentScreenArg.page < currentScreenArg.sections.size - 1) {
                                    navigate(AuthRouter.toFormScreen(currentScreenArg.sections, currentScreenArg.page + 1, currentScreenArg.currentProgress, currentScreenArg.maxProgress))
                                } else {
                                    // The "form" step is removed from storage only after the last
                                    // page has been sent.
                                    verificationStorage.removeScreen("form")
                                    navigate(AuthRouter.toAfterLoginScreen())
                                }
                            }
                        }
                        is FormViewModel.Result.Error -> {
                            showMessage(CommonMessage.error(it.t))
                        }
                    }
                }
            }
        }
        // Drops any earlier registration first. The cast needs the screen's context to be an
        // Activity.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(context as Activity, this)
        // The keyboard listener lives only while the screen's view is attached to the window.
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                keyboardVisibilityEventListener?.unregister()
                // Registers again on each re-attach, because a detach cleared the previous
                // registration.
                keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(context as Activity, this@FormScreen)
            }

            override fun onViewDetachedFromWindow(v: View) {
                keyboardVisibilityEventListener?.unregister()
                keyboardVisibilityEventListener = null
            }
        })
        // Requested last, after the collector and listeners are already set up.
        viewModel.requestFormFields()
    }

    /**
     * Only tablets react. On other devices the send button stays as it is.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        val sendButton = root.findViewById<ElberexButtonView>(R_2.id.send_btn)
        if (isTablet) {
            if (isOpen) gone(sendButton)
            else visible(sendButton)
        }
    }

    /**
     * Carries the sections, the zero-based index of the current page and the progress bar values
     * from one form page to the next.
     */
    class FormsArguments : ScreenArguments {

        val sections: MutableList<FormSectionDto>
        val page: Int
        val currentProgress: Int
        val maxProgress: Int

        constructor(sections: MutableList<FormSectionDto>, page: Int, currentProgress: Int, maxProgress: Int) {
            this.sections = sections
            this.page = page
            this.currentProgress = currentProgress
            this.maxProgress = maxProgress
        }

        /**
         * Throws IndexOutOfBoundsException when page is outside sections, for example after
         * setSections leaves a single section.
         */
        val sectionPage: FormSectionDto get() = sections[page]

        /**
         * Merges the questions of all sections into one new section and replaces the list with it.
         * Each source section is sorted by position on its own, then appended. Sections with
         * positions [3,1] and [2] give [1,3,2].
         */
        fun setSections(items: List<FormSectionDto>){
            val section = FormSectionDto()
            items.forEach { formSection ->
                section.questions.addAll( formSection.questions.sortedBy { it.position } )
            }
            this.sections.clear()
            this.sections.add(section)
        }
    }

    /**
     * Only "click" and "update" actions are handled. Any other action is ignored.
     */
    override fun onItemClick(item: VerificationModel, action: String) {
        when (action) {
            "click" -> {
                // Only dropdown items that have a categoryId open a group screen.
                if (item.inputType == "dropdown") {
                    val title = item.description
                    item.categoryId?.let {
                        // A previously selected id takes precedence. Without one, the dropdown
                        // opens at its categoryId.
                        val groupId = item.dropDownSelectedId ?: it
                        onGroupDropDownClick(title, groupId, it)
                    }
                }
            }
            "update" -> invalidateSendDtn()
        }
    }

    // The send button is enabled only when every input field (other than "ui" and "btn" items) is filled
    private fun invalidateSendDtn() {
        val dataList = root.findViewById<RecyclerView>(R_2.id.list).adapter as NewVerificationAdapter
        val fields = dataList.items
        val button: ElberexButtonView = root.findViewById(R_2.id.send_btn)
        var resultEnabled = true

        // An empty list leaves the button enabled. The scan stops at the first blank field, so
        // with inputs "a", "" the button is disabled.
        if (fields.isNotEmpty()) {
            for (field in fields) {
                if (field.input.isBlank() && field.formType != "ui" && field.formType != "btn") {
                    resultEnabled = false
                    break
                }
            }
        }
        button.setEnabled(resultEnabled)
    }

    fun isOnline() : Boolean  = networkProvider.isConnected()

    /**
     * Hides the keyboard first. An offline device and any exception thrown while navigating both
     * end in the same no-network message.
     */
    private fun onGroupDropDownClick(dropdownTitle : String, dropDownSelctedId: Int, parent: Int ) {

        view.hideKeyboard()

        try {
            if (isOnline()) {

                navigate(AuthRouter.toFormGroupScreen( dropDownSelctedId, dropdownTitle))
            } else {
                showMessage(CommonMessage.NoNetworkError())
            }

        } catch (e: Throwable) {
            showMessage(CommonMessage.NoNetworkError())
            e.printStackTrace()
        }
    }
}
