/*
 * Displays a license document and waits for the user to accept it. On creation the screen starts
 * collecting the view model's state flow and then asks for the license text. A Confirmation fills
 * the text view, an Error shows a message, and a Success, which only acceptance produces, moves on
 * to the after-login screen. The agree button triggers acceptance, while the back path through
 * canGoBack clears tokens and returns to the login route.
 */
package com.elberex.authorization.screens.license

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R_2
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import kotlinx.coroutines.launch

/**
 * Окно лицензионного документа
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LicenseAndroidScreen : ElberexScreen() {

    private val viewModel by viewModels<LicenseViewModel>()

    /**
     * Back from here calls the logout use case through the view model, navigates to the
     * "router_screen_login" route itself, and then reports false.
     */
    override fun canGoBack(): Boolean {
        viewModel.clearTokens()
        navigate(Navigation.Back("router_screen_login"))
        return false
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_license, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val licenseText = root.findViewById<TextView>(R_2.id.licenseText)
        val agree = root.findViewById<View>(R_2.id.agree)
        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)

        agree.setOnClickListener { viewModel.acceptLicense() }
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        toolbar.title = context.getString(R_2.string.auth_license_screen_title_text)

        // Collection starts before requestLicense is called. A StateFlow hands each new collector
        // its current value, so no result is missed whichever comes first.
        lifeCycleScope.launch {
            viewModel.licenseDataFlow.collect {
                when (it) {
                    is LicenseViewModel.Result.Loading -> {}
                    is LicenseViewModel.Result.Confirmation -> {
                        // The safe call skips rendering if the layout has no licenseText view.
                        licenseText?.toMarkDown(it.license)
                    }
                    is LicenseViewModel.Result.Error -> {
                        showMessage(CommonMessage.error(it.t))
                    }
                    is LicenseViewModel.Result.Success -> {
                        navigate(AuthRouter.toAfterLoginScreen())
                    }
                }
            }
        }
        viewModel.requestLicense()
    }
}
