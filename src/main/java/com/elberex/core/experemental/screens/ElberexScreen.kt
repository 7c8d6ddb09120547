/*
 * Ties an ElberexViewModel's dialog, message and navigation flows to this screen's UI.
 * `viewModels` creates the view model lazily through a provider with its own store, clears that
 * store on destroy and then subscribes to the flows via `withViewModel`. At most one platform
 * dialog is tracked in `dialog` at a time. `launchOnResume` binds a coroutine to the show and
 * pause events.
 */
package com.elberex.core.experemental.screens

import android.app.Dialog
import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.SnackBarAction
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.screens.BaseRouter
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.screens.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class ElberexScreen : AndroidScreen() {

    var dialog: Dialog? = null

    /**
     * Each delegate owns a separate ViewModelStore, so two delegates of the same type give two
     * instances. Creation happens on first access, not at declaration.
     */
    protected inline fun <reified T : ElberexViewModel> viewModels(): Lazy<T> = lazy {
        val viewModelStore = ViewModelStore()

        ViewModelProvider(viewModelStore, FeatherDiViewModelFactory())
            .get(T::class.java)
            .apply {
                // The store lives as long as this screen
                addLifecycleListener(object : Screen.LifecycleListener {
                    override fun onDestroy() {
                        super.onDestroy()
                        viewModelStore.clear()
                    }
                })
            }.also {
                withViewModel(it)
            }
    }

    /**
     * Starts three collectors in the lifecycle scope, and a null dialog value maps to
     * `hideDialog`.
     */
    @CallSuper
    fun withViewModel(vm: ElberexViewModel) {
        getLifeCycleScope().launch {
            vm.dialog.collect { dialog ->
                if (dialog != null) showDialog(dialog) else hideDialog()
            }
        }
        getLifeCycleScope().launch {
            vm.message.collect { showMessage(it) }
        }
        getLifeCycleScope().launch {
            vm.navigation.collect { navigate(it) }
        }
    }

    /**
     * Dismisses the tracked dialog before showing the new one, so only one stays open.
     */
    @CallSuper
    open fun showDialog(dialog: com.elberex.common_utils.notification.Dialog) {
        this.dialog?.dismiss()
        val newDialog = dialog.create(context)
        newDialog.show()
        this.dialog = newDialog
    }

    @CallSuper
    open fun hideDialog() {
        this.dialog?.dismiss()
        this.dialog = null
    }

    @CallSuper
    open fun navigate(route: Navigation) {
        (router as? BaseRouter)?.navigate(route)
    }

    /**
     * Messages of any other subtype show nothing. The snackbar gets an action only when the action
     * text resolved and the action's callback is non-null.
     */
    @CallSuper
    open fun showMessage(message: Message) {
        val action = message.action
        val text = when (message) {
            is Message.Text -> message.string
            is Message.Resource -> context.string(message.stringId)
            else -> null
        }
        val actionText = when (action) {
            is Message.Action.Text -> action.string
            is Message.Action.Resource -> context.string(action.stringId)
            else -> null
        }
        if (text != null) {
            val rootView = root as View
            val snackBarAction = if (actionText != null && action != null) {
                action.action?.let { SnackBarAction(actionText, it) }
            } else {
                null
            }
            rootView.snackBar(text, snackBarAction).show()
        }
    }

    /**
     * Each show cancels the running job and starts the block again from the beginning, while pause
     * cancels it. Hide alone does not stop it. Every call registers another listener.
     */
    fun CoroutineScope.launchOnResume(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ) {
        val scope = this
        // Runs the block while the screen is shown and cancels it on pause
        addLifecycleListener(object : Screen.LifecycleListener {
            private var job: Job? = null

            override fun onShowed() {
                job?.cancel()
                job = scope.launch(context, start, block)
            }

            override fun onPaused() {
                super.onPaused()
                job?.cancel()
                job = null
            }
        })
    }
}
