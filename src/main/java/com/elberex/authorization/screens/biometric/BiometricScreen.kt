/*
 * Offers biometric sign-in after login and records whether the user accepts it. On creation it
 * marks in the verification storage that the flow came from this screen, then wires two buttons.
 * Continue runs the biometric prompt and, only on success, saves usage as enabled, reports setup
 * completion and navigates to the post-login screen. Cancel saves usage as disabled, reports a
 * skip and navigates to the same screen. A back attempt also saves usage as disabled, and the view
 * model is created on first use in a private store that a lifecycle listener clears.
 */
package com.elberex.authorization.screens.biometric

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R_2
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.screens.biometric.requestBiometric
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions

@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class BiometricScreen : ElberexScreen() {

    /**
     * Both services are pulled from the application's dependency assembly when the screen object
     * is built, not passed in through a constructor.
     */
    private val verificationStorage: UserVerificationStorage = BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
    private val analyticService: AuthAnalyticService = BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)

    /**
     * Lazy, so the store, provider and clear listener are created only when a button or a back
     * press first touches the view model. The store belongs to this screen rather than to an
     * activity, so its lifetime follows the screen's lifecycle.
     */
    private val viewModel: BiometricViewModel by lazy {
        val owner = ViewModelStore()
        val factory = FeatherDiViewModelFactory()
        val model = ViewModelProvider(owner, factory)[BiometricViewModel::class.java]
        addLifecycleListener(ViewModelStoreClearListener(owner))
        withViewModel(model)
        model
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_biometric, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        // Set before any button is pressed, so the storage records the biometric-screen origin
        // even if the user leaves without making a choice.
        verificationStorage.setFromBiometricScreen(true)
        root.findViewById<ElberexButtonView>(R_2.id.continue_btn).setOnClickListener {
            // Go to biometric with biometrically callback
            requestBiometric(context as Activity) { status ->
                if (status) {
                    // If user choose to use biometric, we need save this
                    viewModel.setUsages(true)
                    // Reached only when the prompt reports success; a failed or dismissed prompt
                    // leaves the user on this screen with nothing saved and no event sent.
                    analyticService.sendBiometricSetupCompleteEvent()
                    navigate(AuthRouter.toAfterLoginScreen())
                }
            }
        }
        root.findViewById<TextView>(R_2.id.cancel_btn).setOnClickListener {
            viewModel.setUsages(false)
            analyticService.sendBiometricSkipEvent()
            navigate(AuthRouter.toAfterLoginScreen())
        }
    }

    /**
     * Every back attempt records usage as disabled before the base class decides, even when the
     * base then refuses to go back.
     */
    override fun canGoBack(): Boolean {
        viewModel.setUsages(false)
        return super.canGoBack()
    }
}
