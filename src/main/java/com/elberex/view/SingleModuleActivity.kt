/*
 * Hosts a module's screens in a single activity that slides screens in and out, sizes spacer views
 * to the system insets and applies the stored interface locale. The locale manager is fetched
 * lazily from the application assembly, and its first use is in attachBaseContext, before onCreate
 * runs. In onCreate the activity registers its own dependency container, then lets the superclass
 * build the view. Action bar navigation is added on top of the superclass's router controllers,
 * and each resume reports the active interface locale.
 */
package com.elberex.view

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LocaleManager
import com.elberex.core.container_manager.ScreenAnimatorContainerManager
import com.elberex.core.container_manager.animations.SlideInViewAnimation
import com.elberex.core.container_manager.animations.SlideOutViewAnimation
import com.elberex.core.container_manager.animators.InOutScreenAnimator
import com.elberex.core.navigation.controllers.ActionBarNavigationController
import com.elberex.core.services.LocaleAnalytic
import com.elberex.providers.ActivityDependencies
import com.elberex.screens.android.app.activity.ModuleActivity

class SingleModuleActivity : ModuleActivity() {

    private val localeManager: LocaleManager by lazy {
        BaseApp.getApplication().assembly.getInstance(LocaleManager::class.java)
    }

    /**
     * Lazy, so the container is built from this activity on first use in onCreate.
     */
    private val activityDependencies: ActivityDependencies by lazy { ActivityDependencies(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, so the container is already in the assembly while the
        // superclass sets up.
        BaseApp.getApplication().assembly.addDependencyContainer(activityDependencies)
        super.onCreate(savedInstanceState)

        // Sizes the cutout and fake navigation bar views to the system insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(2131362241)) { view, insets ->
            val systemInsets: Insets = insets.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())

            // The width of -1 is MATCH_PARENT, and the height is the top inset, so a 24 px status
            // bar gives a 24 px tall cutout view.
            view.findViewById<View>(com.elberex.commonresources.R.id.cutoutView).layoutParams =
                LinearLayout.LayoutParams(-1, systemInsets.top)

            // The IME type is included, so the bottom inset grows to the keyboard height while the
            // keyboard is open.
            view.findViewById<View>(com.elberex.commonresources.R.id.fakeNavBarView).layoutParams =
                LinearLayout.LayoutParams(-1, systemInsets.bottom)
            // Returning CONSUMED stops the insets from reaching child views, leaving these two
            // spacers to absorb them.
            return@setOnApplyWindowInsetsListener WindowInsetsCompat.CONSUMED
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped by the locale manager before any resources are read from it.
        super.attachBaseContext(localeManager.onAttach(newBase))
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_single_module
    }

    override fun bindView() {
        super.bindView()
        activityContainer = findViewById(R.id.root_container)
    }

    override fun addPostNavigationControllerToModuleRouter() {
        super.addPostNavigationControllerToModuleRouter()
        val postNavigationController = ActionBarNavigationController(this)
        currentModuleRouter.addRouterPostNavigationController(postNavigationController)
    }

    override fun getContainerManager(): ScreenAnimatorContainerManager {
        // Each call builds a new animator and a new manager.
        val animator = InOutScreenAnimator(SlideInViewAnimation(), SlideOutViewAnimation())
        return ScreenAnimatorContainerManager(animator)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The new configuration is copied into the current resources before super handles the
        // change.
        resources.configuration.setTo(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super.onResume()
        // The event is sent on every resume, not only the first one.
        val localeAnalytic = BaseApp.getApplication().assembly.getInstance(LocaleAnalytic::class.java)
        localeAnalytic.sendInterfaceLocaleAppliedEvent(this, localeManager.getInterfaceLocale())
    }
}
