/*
 * Runs one module end to end in a Robolectric activity. TestApp's assembly supplies a
 * TestModuleManager whose router, once a module becomes its root, starts TestActivity through a
 * SingleModuleHandler. The module's TestRouter carries four screen operators, and its
 * handleArguments makes FirstScreen the root. The test forwards to SecondScreen with a Title, goes
 * back with a Picked result, then presses back on the first screen. Along the way it checks the
 * activity container's single child, the action bar title and each presenter's event log.
 */
package com.elberex.screens

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.elberex.feather.Provides
import com.elberex.modules.Module
import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import com.elberex.modules.ModuleRouterState
import com.elberex.router.Router
import com.elberex.screens.android.app.BaseApplication
import com.elberex.screens.android.app.activity.ModuleActivity
import com.elberex.screens.android.app.modulehandlers.SingleModuleHandler
import com.elberex.screens.android.app.operators.ActivityNavigationOperator
import com.elberex.screens.android.app.operators.AndroidScreenDestroyNavigationOperator
import com.elberex.screens.android.app.operators.AndroidScreenHidedNavigationOperator
import com.elberex.screens.android.app.operators.AndroidScreenPausedNavigationOperator
import com.elberex.screens.android.app.operators.AndroidScreenShowedNavigationOperator
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.assembly.Assembly
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A module's screens shown in a ModuleActivity: root screen, forward with arguments, back with a
 * result, lifecycle calls, and the activity closing when the module's first screen goes back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenFrameworkTest.TestApp::class)
class ScreenFrameworkTest {

    class TestApp : BaseApplication() {
        override fun onCreateAssembly(assembly: Assembly) {
            assembly.addDependencyContainer(object : DependencyContainer {
                @Provides
                @Singleton
                fun moduleManager(): ModuleManager = TestModuleManager(this@TestApp)
            })
        }
    }

    class TestModuleManager(app: TestApp) : ModuleManager(Router()) {
        init {
            // The handler is tied to TestActivity and given the application as its context; it is
            // the only handler the activity operator gets, so a new root module opens
            // TestActivity.
            val handler = SingleModuleHandler(TestActivity::class.java).apply { attachContext(app) }
            router.addOperator(ActivityNavigationOperator(listOf(handler)))
        }

        override fun forward(deeplink: String) {}
        override fun replace(deeplink: String) {}
        override fun route(deeplink: String) {}
        override fun getModule(moduleId: Int): Module? = null
        override fun createState(): ModuleRouterState = ModuleRouterState(emptyList())
        override fun fromState(routerState: ModuleRouterState) {}
    }

    class TestActivity : ModuleActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            // The theme is set before super.onCreate, where the AppCompat base class applies its
            // theme to the window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    class TestRouter : RouterWrapper(Router()) {
        init {
            // These operators are the only ones on the module's router, so the showed, hided and
            // destroy calls logged by the presenters come through them as screens are pushed and
            // popped.
            router.addOperator(AndroidScreenDestroyNavigationOperator())
            router.addOperator(AndroidScreenHidedNavigationOperator())
            router.addOperator(AndroidScreenPausedNavigationOperator())
            router.addOperator(AndroidScreenShowedNavigationOperator())
        }

        override fun handleArguments(arguments: ModuleArguments?) {
            setRoot<FirstScreen>()
        }
    }

    class TestModule(router: TestRouter) : ScreenModule<TestRouter, ModuleArguments>(router) {
        override fun getId() = 1
    }

    class Title(val text: String) : ScreenArguments
    class Picked(val value: String) : ResultScreenArguments()

    /**
     * Open so both screens' presenters share it: events logs the lifecycle calls in order, and
     * result keeps the value of the last result passed back.
     */
    open class TextPresenter : Presenter<TestRouter, TitleView, Interactor, Title>() {
        val events = mutableListOf<String>()
        var result: String? = null

        override fun viewCreated() {
            events += "created"
            // The root screen gets no Title, so its text falls back to "first"; SecondScreen
            // receives "second".
            view.text.text = arguments?.text ?: "first"
        }

        override fun showed() { events += "showed" }
        override fun hided() { events += "hided" }
        override fun destroy() { events += "destroy"; super.destroy() }
        /**
         * The as? cast turns any result that is not a Picked, or null, into a null result.
         */
        override fun setResultArguments(arguments: ResultScreenArguments?) { result = (arguments as? Picked)?.value }
    }

    class TitleView @Inject constructor() : AndroidView<TextPresenter>() {
        lateinit var text: android.widget.TextView
        /**
         * With no layout id, createRootView builds a TextView in code and keeps it in text;
         * getTitle reads that text, which is where the action bar title "second" comes from.
         */
        override fun getLayoutId() = 0
        override fun createRootView(inflater: LayoutInflater, container: ViewGroup?): View =
            android.widget.TextView(inflater.context).also { text = it }
        override fun bindView(view: View) {}
        override fun getTitle(): String = text.text.toString()
    }

    class FirstPresenter @Inject constructor() : TextPresenter()
    class SecondPresenter @Inject constructor() : TextPresenter()

    /**
     * Both screens share TitleView and differ only in their presenter class, which keeps their
     * event logs apart.
     */
    class FirstScreen @Inject constructor(presenter: FirstPresenter, view: TitleView, interactor: Interactor) :
        Screen<TestRouter, FirstPresenter, TitleView, Interactor, Title>(presenter, view, interactor)

    class SecondScreen @Inject constructor(presenter: SecondPresenter, view: TitleView, interactor: Interactor) :
        Screen<TestRouter, SecondPresenter, TitleView, Interactor, Title>(presenter, view, interactor)

    @Test
    fun screensAreShownRoutedAndClosed() {
        val app = RuntimeEnvironment.getApplication() as TestApp
        val moduleManager = app.moduleManager
        val router = TestRouter()
        val module = TestModule(router)

        /**
         * Rooting the module on the manager's router runs ActivityNavigationOperator, whose start
         * intent is read back from the application shadow.
         */
        moduleManager.router.setNewRoot(module)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TestActivity::class.java.name, started.component!!.className)

        /**
         * The activity is built from the started intent, and setup() takes it through create,
         * start and resume before the first screen is checked.
         */
        val controller = Robolectric.buildActivity(TestActivity::class.java, started).setup()
        val activity = controller.get()
        val first = router.currentScreen as FirstScreen
        assertSame(first.view.root, activity.container!!.getChildAt(0))
        assertEquals("first", (first.view.root as android.widget.TextView).text)
        assertEquals(listOf("created", "showed"), first.presenter.events)

        router.forward(SecondScreen::class.java, Title("second"))
        /**
         * Lets the work queued on the main looper run before the container and title are checked.
         */
        shadowOf(Looper.getMainLooper()).idle()
        val second = router.currentScreen as SecondScreen
        /**
         * The second screen's view takes the first one's place, so the container still holds a
         * single child.
         */
        assertEquals(1, activity.container!!.childCount)
        assertSame(second.view.root, activity.container!!.getChildAt(0))
        assertEquals("second", second.view.text.text)
        assertEquals("second", activity.supportActionBar!!.title)
        assertEquals(listOf("created", "showed", "hided"), first.presenter.events)

        /**
         * backWithResult pops SecondScreen, hands Picked to the first presenter's
         * setResultArguments, destroys the second presenter and shows the first again, so "showed"
         * is logged a second time.
         */
        router.backWithResult(Picked("value"))
        assertEquals("value", first.presenter.result)
        assertEquals(listOf("created", "showed", "hided", "destroy"), second.presenter.events)
        assertEquals(1, activity.container!!.childCount)
        assertSame(first.view.root, activity.container!!.getChildAt(0))
        assertEquals(listOf("created", "showed", "hided", "showed"), first.presenter.events)

        /**
         * Back on the module's only screen closes the activity.
         */
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
