/*
 * Runs the splash screen: it brands the logo and background, shows loading progress from the view
 * model and asks the view model to load. onCreate finds the views, applies the last stored
 * branding and subscribes to branding updates and to view model state, then calls load. Each state
 * result either updates the progress circle, hides it, offers a retry dialog, or marks the screen
 * to reload the next time it resumes.
 */
package com.elberex.authorization.screens.splash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.elberex.authorization.R_2
import com.elberex.authorization.dialogs.GetConfigErrorDialog
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.commonresources.views.ElberexCircleProgressTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.CompanyBrandingDto
import com.elberex.core.setImage
import com.elberex.core.toModel
import com.elberex.core.view.ElberexAuthorizationCropImageView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import kotlinx.coroutines.launch

@ScreenOptions(
    forcePortrait = OptionValue.ENABLED
)
class SplashScreen : ElberexScreen() {
    /**
     * Resolved lazily from the application assembly on first access, as the Boolean instance
     * qualified by IsTablet.
     */
    private val isTablet: Boolean by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java)
    }

    private val companyIdProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java)
    }

    private val viewModel: SplashViewModel by viewModels()

    /**
     * Set only by a WaitForUser result and cleared in onResume before reloading, so each wait
     * causes at most one reload.
     */
    private var reloadOnResume = false

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): View = layoutInflater.inflate(R_2.layout.screen_splash, container, false)

    override fun onCreate() {
        super.onCreate()

        val backgroundImageView = root.findViewById<ElberexAuthorizationCropImageView>(R_2.id.background_image)
        val imageView = root.findViewById<ImageView>(R_2.id.splash_image)
        val progressView = root.findViewById<ElberexCircleProgressTextView>(R_2.id.progress_circle)

        val lastBranding: CompanyBrandingDto? = BaseApp.getApplication().assembly.getInstance(
            ConfigurationManager::class.java
        ).lastBranding

        // Stored branding is used only on phones whose company provider reports isUnited(); in
        // every other case both images get a null model.
        val configBranding = if (!isTablet && companyIdProvider.isUnited()) lastBranding else null

        // The images are set once from stored branding, so they have content before the branding
        // flow emits anything.
        imageView.setImage(
            model = configBranding?.logoWhite?.toModel(),
            errorId = R_2.drawable.bg_rect_transparent,
            placeholderId = R_2.drawable.pic_authorization_logo,
        )
        backgroundImageView.setImage(
            model = configBranding?.authBackgroundImage?.toModel(),
            errorId = R_2.drawable.bg_rect_secondary,
            placeholderId = R_2.drawable.pic_authorization_foreground
        )
        // This uses the same condition as the stored branding, so only phones in the united case
        // follow live branding updates; a null emission passes null models to both images.
        if (!isTablet && companyIdProvider.isUnited()) {
            lifeCycleScope.launch {
                viewModel.getSplashBackgroundFlow().collect { value: ConfigurationRepository.BrandingModel? ->
                    imageView.setImage(
                        model = value?.logoWhite?.toModel(),
                        errorId = R_2.drawable.bg_rect_transparent,
                        placeholderId = R_2.drawable.pic_authorization_logo,
                    )
                    backgroundImageView.setImage(
                        model = value?.authBackgroundImage?.toModel(),
                        errorId = R_2.drawable.bg_rect_secondary,
                        placeholderId = R_2.drawable.pic_authorization_foreground
                    )
                }
            }
        }

        // Each state the view model emits goes to processResult, together with the progress view
        // found above.
        lifeCycleScope.launch {
            viewModel.stateFlow.collect { result -> processResult(result, progressView) }
        }

        load()
    }

    override fun onResume() {
        super.onResume()
        if (reloadOnResume) {
            reloadOnResume = false
            load()
        }
    }

    private fun load() {
        // If the arguments are missing or are not SplashArguments, the deeplink is null and
        // loading still goes ahead.
        val deeplink = (arguments as? SplashArguments)?.deeplink

        viewModel.load(deeplink)
    }

    /**
     * Maps each view model result onto the progress view, the retry dialog or the reload flag.
     */
    private fun processResult(result: SplashViewModel.Result, progressView: ElberexCircleProgressTextView) {
        progressView.apply {
            when (result) {
                is SplashViewModel.Result.Loading -> {
                    visibility = View.VISIBLE
                    // Loading keeps the circle visible and animates it to the reported percent.
                    setProgressAnimated(result.percent)
                }
                is SplashViewModel.Result.Success -> {
                    visibility = View.GONE
                }
                is SplashViewModel.Result.Error -> {
                    // Retry calls load again, which rereads the deeplink from the same arguments.
                    val dialog = GetConfigErrorDialog {
                        load()
                    }

                    showDialog(dialog)
                }
                is SplashViewModel.Result.WaitForUser -> {
                    // Nothing reloads now; the next onResume sees the flag and calls load once.
                    reloadOnResume = true
                }
            }
        }
    }
}
