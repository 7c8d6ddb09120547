package com.elberex.core.viewers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.appcompat.app.AppCompatActivity

import com.elberex.core.annotations.ActivityContext
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.MainThread
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.new_support_services.SupportServicesFactoryInterface
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.analytics.PerformanceManager
import com.elberex.core.services.links.LinkHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.feather.Provides
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.services.ElberexDeeplinkHandler
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Singleton
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * What the shell's providers give the shared viewers (ApplicationDependenciesProvider,
 * ActivityDependencies): the main-thread scheduler, the strings, the link handlers, the tablet flag,
 * the web asset loader and the performance traces (without outside trackers).
 */
class ViewersTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    @MainThread
    fun provideMainThread(): Scheduler = AndroidSchedulers.mainThread()

    /** The activity's context (ActivityDependencies); here the app's. */
    @Provides
    @ActivityContext
    fun provideActivityContext(): Context = context

    @Provides
    @Singleton
    fun provideStrings(): StringProvider = StringProvider(context)

    @Provides
    @Singleton
    fun provideDeepLinkHandler(): DeepLinkHandler = ElberexDeeplinkHandler()

    @Provides
    @Singleton
    fun provideLinkHandler(): LinkHandler = LinkHandler { url -> !url.startsWith("file") }

    @Provides
    @Singleton
    @IsTablet
    fun provideIsTablet(): Boolean? = false

    @Provides
    @Singleton
    @IsTablet
    fun provideIsTabletKt(): Boolean = false

    @Provides
    fun provideAssetLoader() = WebViewAssetLoaderProvider(context)

    /** No module of these tests has sync services of its own. */
    @Provides
    @Singleton
    fun provideSupportServices(): SupportServicesFactoryInterface = object : SupportServicesFactoryInterface {
        override fun getCreator(type: String): SupportServicesCreator? = null
    }

    @Provides
    @Singleton
    fun providePerformance(): PerformanceManager = PerformanceManager(emptyList())
}

/** The activity the viewers' screens are shown in, in the app's theme. */
class ViewersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/** A module's router with the shared navigation of BaseRouter. */
class ViewersRouter : BaseRouter(Router())

/**
 * Shows the router's current screen in [activity] as the framework's screen operators do: the view
 * is made in the activity's container with a progress view, then the screen is created and shown.
 */
@Suppress("UNCHECKED_CAST")
fun <S : Screen<*, *, *, *, *>> showCurrent(router: BaseRouter, activity: Activity): S {
    val screen = router.currentScreen as S
    val container = CoordinatorLayout(activity)
    activity.setContentView(container)
    val progress = View(activity).apply { visibility = View.GONE }
    screen.view.initAndroidView(container, progress, activity)
    screen.view.addToContainer(container)
    screen.created()
    screen.showed()
    ShadowLooper.idleMainLooper()
    return screen
}

fun viewersActivity(): ViewersActivity = Robolectric.buildActivity(ViewersActivity::class.java).setup().get()
