/*
 * Shows a screen with allow and cancel buttons that report the user's choice to the view model,
 * then watches the view model's flow of pairs to choose the route. When the pair's first value is
 * non-null, the screen always goes to the splash screen. On API 33 and above, when the second
 * value is true, it first shows the system prompt for posting notifications.
 */
package com.elberex.authorization.screens.notification_permission

import android.Manifest
import android.app.Activity
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R_2
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.utils.requestPermissions
import kotlinx.coroutines.launch

internal class NotificationPermissionScreen: ElberexScreen() {

    private val viewModel: NotificationPermissionViewModel by viewModels()

    /**
     * Inflates with attachToRoot false, so the returned view is not yet added to the container.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_notification_permission, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val allowBtn = root.findViewById<View>(R_2.id.allow_btn)
        val cancelBtn = root.findViewById<View>(R_2.id.cancel_btn)
        allowBtn.setOnClickListener {
            viewModel.request(true)
        }
        cancelBtn.setOnClickListener {
            viewModel.request(false)
        }
        // Pairs whose first value is null are skipped and nothing happens; only a non-null first
        // value leads to navigation.
        lifeCycleScope.launch {
            viewModel.supportDataFlow.collect { pair ->
                pair.first?.let {
                    val askPermission = it
                    val userAgree = pair.second
                    // A true first value navigates at once, whatever the second value is.
                    if (askPermission) {
                        navigate(AuthRouter.toSplashScreen(null))
                        return@collect
                    }

                    // POST_NOTIFICATIONS is a runtime permission only from API 33. For example,
                    // the pair (false, true) on API 34 shows the prompt, while the same pair on
                    // API 31 navigates directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && userAgree) {
                        (context as Activity).requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) {
                            navigate(AuthRouter.toSplashScreen(null))
                        }
                        // Navigation waits for the permission callback, and returning here keeps
                        // the line below from navigating a second time.
                        return@collect
                    }

                    navigate(AuthRouter.toSplashScreen(null))
                }
            }
        }
    }

}
