/*
 * Shows a screen that cannot be left with back and offers an app update. onCreate wires three
 * flows of UpdateViewModel to the views: update states go to UpdateStateCollector, link events
 * open the browser through the feature router, and error events show a dialog whose retry asks the
 * server again. viewModel.request() is called last, after the three collectors have been launched.
 * The progress bar and its animator are created here, and the collector reuses them for every
 * state.
 */
package com.elberex.update_common

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.rate_app.RateAppService
import com.elberex.update_api.UpdateFeatureApi
import com.elberex.update_common.dialog.UpdateErrorDialog
import com.elberex.update_common.viewmodel.UpdateViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class UpdateScreen : ElberexScreen() {

    private val featureApi: UpdateFeatureApi by lazy {
        BaseApp.getApplication().assembly.getInstance(UpdateFeatureApi::class.java)
    }

    private val rateAppService: RateAppService by lazy {
        BaseApp.getApplication().assembly.getInstance(RateAppService::class.java)
    }

    private val networkDialog: NetworkDialogWrapper by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkDialogWrapper::class.java)
    }

    internal val viewModel: UpdateViewModel by viewModels()


    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_update, container, false)
    }

    /**
     * Returning false keeps the user on this screen when they press back.
     */
    override fun canGoBack() = false

    override fun onCreate() {
        super.onCreate()

        rateAppService.onNegativeEvent()

        val updateButton = root.findViewById<View>(R.id.update_button)
        val updateProgress = root.findViewById<ProgressBar>(R.id.update_progress)
        val progressText = root.findViewById<TextView>(R.id.progress_text)
        // The context must be an Activity, or this cast throws ClassCastException.
        val router = featureApi.getRouter(context as Activity)

        // The bar runs from 0 to 1000, which is ten steps per percent; for example, 45% becomes
        // 450.
        updateProgress.max = ProgressScale * 100

        // This single animator is shared by all emissions, and the collector gives it a new target
        // each time; each run lasts 500 ms.
        val animator =
            ObjectAnimator.ofInt(updateProgress, "progress", 0).setDuration(500)
        lifeCycleScope.launch {
            viewModel.updateState.collect(
                UpdateStateCollector(
                    updateButton,
                    this,
                    this@UpdateScreen,
                    updateProgress,
                    progressText,
                    animator
                )
            )
        }

        lifeCycleScope.launch {
            // A null value means there is no pending link, so nulls are dropped.
            viewModel.openLink.filterNotNull().collect {
                router.openBrowser(it.url)
            }
        }

        lifeCycleScope.launch {
            viewModel.error.filterNotNull().collect {
                // The error value itself is unused. The dialog's retry asks the server again.
                showError()
            }
        }

        // The request is sent only after all three collectors have been launched.
        viewModel.request()
    }

    /**
     * The dialog's retry action calls request() again, so the states are fetched once more.
     */
    internal fun showError() {
        showDialog(
            dialog = UpdateErrorDialog { viewModel.request() },
        )
    }

    /**
     * Both callback arguments are ignored, and the listener runs whenever the dialog fires its
     * callback.
     */
    internal fun showNetworkTrafficDialog(listener: (() -> Unit)) {
        networkDialog.showNetworkDialog(
            context = context,
            messageResId = R.string.auth_dialog_network_limited_message
        ) { _, _ ->
            listener.invoke()
        }
    }
    companion object {
        /**
         * This multiplier turns a percent into bar units and is used by both the screen and the
         * collector.
         */
        const val ProgressScale = 10
    }
}
