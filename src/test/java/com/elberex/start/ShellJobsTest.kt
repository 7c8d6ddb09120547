package com.elberex.start

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.attestation.screens.tests.details.TestDetailsAndroidScreen
import com.elberex.attestation.screens.tests.details.TestDetailsArguments
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherActivity
import com.elberex.core.module.ElberexModule
import com.elberex.core.services.RestartImportantDataStorage
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.view.SingleModuleActivity
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeListener
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeType
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeStateChangeManager
import com.elberex.core.services.auth.AuthStorage
import com.elberex.view.MainActivity
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowStatFs
import com.elberex.testing.WholeAppTest

/**
 * The shell's jobs (A) through the app as it starts: the launcher, the sign-in with
 * the stand-in's first account (anna, company 1), then the main screen and its side menu.
 */
class ShellJobsTest : WholeAppTest() {

    @After
    fun serverBackToNormal() {
        System.setSecurityManager(null)
    }

    private fun drawerOf(main: MainActivity): DrawerLayout = main.findViewById(R.id.drawer)!!

    private fun openMenu(main: MainActivity): View {
        drawerOf(main).openDrawer(GravityCompat.START, false)
        return driver.waitFor { drawerOf(main).takeIf { driver.visibleText(main).contains("Events") } }
    }

    /** The user leaves the app and comes back: the main screen starts again (and tells the server). */
    private fun backToTheFront(main: MainActivity) {
        driver.activities.first { it.get() === main }.pause().stop().restart().start().resume()
    }

    private fun alert(): AlertDialog = driver.waitFor { driver.dialog() as? AlertDialog }

    /** The app ends its process after a sign-out: here the exit is stopped and seen instead. */
    private fun catchExit(): () -> Boolean {
        var exited = false
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) {
                exited = true
                throw SecurityException("exit $status")
            }
        })
        return { exited }
    }

    private fun restartedFromTheLauncher() =
        driver.started.any { it.component?.className == LauncherActivity::class.java.name && it.flags and android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 }

    /** Company 1's module of this id. */
    private fun module(id: Int) = server.core.companies.getValue(1).getAsJsonArray("modules").map { it.asJsonObject }.first { it["id"].asInt == id }

    /** The module on top of the app's module stack. */
    private fun currentModule(): ElberexModule<*, *>? = BaseApp.getApplication().moduleManager.router.currentItem as? ElberexModule<*, *>

    /** Runs the app until [activity] shows the events module (id 4 of company 1: its tabs). */
    private fun waitForEvents(activity: android.app.Activity) =
        driver.waitFor { driver.visibleText(activity).takeIf { currentModule()?.id == 4 && it.contains("Available") } }

    /** The user leaves the app (home): the main screen is paused and stopped, its task stays. */
    private fun hide(main: MainActivity) {
        driver.activities.first { it.get() === main }.pause().stop()
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { baseActivity = ComponentName(app, MainActivity::class.java) })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
    }

    /** The user closes every screen of the app (back); the app stays signed in. */
    private fun closeAll() {
        driver.activities.forEach { it.get().finish() }
        driver.follow()
    }

    // ---- the start

    @Test
    fun startSignsInLoadsTheCompanysModulesAndShowsTheMainScreenWithTheVersionRow() {
        val main = driver.startSignedIn()
        assertEquals(1, server.sessions.user(BaseApp.getApplication().provide<AuthStorage>().accessToken))
        assertTrue(server.calls.toString(), "GET modules" in server.calls)
        // The content load after the sign-in: the knowledge base (company 1's info module) whole.
        assertTrue(server.calls.toString(), "GET infos" in server.calls)
        // the version row at the bottom of the menu; the main screen said the user is active.
        openMenu(main)
        assertTrue(driver.visibleText(main).contains("12.7.0\n(1270)"))
        driver.waitFor { server.calls.firstOrNull { it == "POST user/activity" } }
    }

    // ---- the side menu

    @Test
    fun sideMenuListsTheCompanysModulesAndATapSwitchesToOne() {
        val main = driver.startSignedIn()
        val menu = openMenu(main)
        val text = driver.visibleText(main)
        listOf("Events", "Tasks").forEach { assertTrue(text, text.contains(it)) }
        server.calls.clear()
        (driver.viewWithText(menu, "Events")!!.parent as View).performClick()
        // The events module's tabs.
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Available") } }
    }

    /** Taps the main bar's icon at its start. */
    private fun tapBarIcon(main: MainActivity) {
        val bar = main.findViewById<Toolbar>(R.id.toolbar)
        driver.waitFor { driver.shownViews(bar).filterIsInstance<ImageButton>().firstOrNull { it.drawable === bar.navigationIcon } }.performClick()
    }

    @Test
    fun barIconOpensTheSideMenuOnAModulesFirstScreenAndGoesBackOnTheOthers() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Library")
        driver.shows(main, "Company policies")
        tapBarIcon(main)
        // the side menu slides open (as it is drawn)
        driver.waitFor { drawerOf(main).apply { computeScroll() }.takeIf { it.isDrawerOpen(GravityCompat.START) } }
        drawerOf(main).closeDrawer(GravityCompat.START, false)
        driver.tap(main, "Company policies")
        driver.shows(main, "Vacation rules")
        tapBarIcon(main)
        driver.shows(main, "Product guides")
        assertFalse(drawerOf(main).isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun sideMenuHasARowForEachModuleOfTheCompanysData() {
        val main = driver.startSignedIn()
        openMenu(main)
        val list = main.findViewById<RecyclerView>(R.id.drawer_menu_recycler_view)
        val rows = mutableSetOf<String>()
        repeat(8) {
            rows += driver.visibleText(main).lines()
            list.scrollBy(0, list.height / 2)
            driver.step()
        }
        // KPI and certificates are reached from My results, competencies from Evaluations, not from the menu; the
        // materials module holds the programs' materials' settings
        val titles = server.core.companies.getValue(1).getAsJsonArray("modules").map { it.asJsonObject }
            .filterNot { it["type"].asString in setOf("kpi", "certificates", "competencies", "materials") }.map { it["title"].asString }
        assertEquals(emptyList<String>(), titles.filterNot { it in rows })
    }

    // ---- full sync

    @Test
    fun syncIconSyncsTheModulesAndSaysWhetherItSucceeded() {
        val main = driver.startSignedIn()
        val sync = main.findViewById<View>(R.id.icon_sync)!!
        val done = driver.string("sync_sucessfull")
        val failed = driver.string("sync_failed_message")
        // The message shows on the main screen on top then (the one the test holds, unless another took its place).
        fun said() = driver.waitFor(30) { driver.visibleText(driver.top()!!).lines().firstOrNull { it == done || it == failed } }
        openMenu(main)
        server.calls.clear()
        sync.performClick()
        assertEquals(done, said())
        // The knowledge base whole, and the evaluations' tests and interviews.
        listOf("GET infos", "GET tests", "GET interviews").forEach { assertTrue(server.calls.toString(), it in server.calls) }
        assertFalse(main.findViewById<View>(R.id.sync_widget)!!.isShown)
        // One module's answer fails: the sync says so and its widget stays in the menu.
        server.shell.unavailableModules += "infos"
        driver.waitFor { driver.step(); (driver.visibleText(driver.top()!!).lines().none { it == done }).takeIf { it } }
        openMenu(main)
        sync.performClick()
        assertEquals(failed, said())
        assertTrue(main.findViewById<View>(R.id.sync_widget)!!.isShown)
    }

    /**
     * The competency result's refresh, shown while a full sync is owed (one failed off line): a
     * statistic kept off line is sent by the sync it starts.
     */
    @Test
    fun competencyResultsRefreshSendsTheStatisticKeptOffLine() {
        val modules = server.core.companies.getValue(1).getAsJsonArray("modules")
        val competencies = com.google.gson.JsonParser.parseString(
            """{"id": 24, "type": "competencies", "title": "Competencies", "available": true, "order": 9, "default_settings": {}}""").asJsonObject
        modules.add(competencies)
        val stats = HashMap(server.evaluations.stats("competencies", 1))
        try {
            val main = driver.startSignedIn()
            com.elberex.testing.disconnectNetwork(app)
            openMenu(main)
            main.findViewById<View>(R.id.icon_sync)!!.performClick()
            driver.waitFor { driver.visibleText(main).lines().firstOrNull { it == driver.string("sync_failed_message") } }
            drawerOf(main).closeDrawer(GravityCompat.START, false)
            com.elberex.testing.connectNetwork(app)
            driver.launch("https://learn.example.com/1/evaluations/competencies/301")
            fun tap(text: String) {
                var view: View = driver.waitFor { driver.viewWithText(main.window.decorView, text) }
                while (!view.isClickable && view.parent is View) view = view.parent as View
                view.performClick()
            }
            tap("Start")
            tap("Agree on a new date and checkpoints")
            tap("Check")
            tap("Next")
            tap("Explain the reasons to the team")
            com.elberex.testing.disconnectNetwork(app)
            server.shell.unreachable = true
            tap("Finish")
            val refresh = driver.waitFor { main.findViewById<View>(app.resources.getIdentifier("refresh", "id", app.packageName))?.takeIf { it.isShown } }
            val tried = server.calls.count { it == "POST competencies/tests/301/statistic" }
            com.elberex.testing.connectNetwork(app)
            server.shell.unreachable = false
            refresh.performClick()
            driver.waitFor { (server.calls.count { it == "POST competencies/tests/301/statistic" } > tried).takeIf { it } }
            driver.waitFor { (!refresh.isShown).takeIf { it } }
        } finally {
            modules.remove(competencies)
            server.evaluations.stats("competencies", 1).apply { clear(); putAll(stats) }
        }
    }

    // ---- log out

    @Test
    fun versionRowLogsOutAfterConfirmingAndTheAppStartsAgain() {
        val main = driver.startSignedIn()
        val exited = catchExit()
        main.findViewById<View>(R.id.exit_module)!!.performClick()
        val dialog = alert()
        assertTrue(driver.visibleText(main).contains(driver.string("user_exit_message")))
        runCatching { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        driver.waitFor { runCatching { driver.step() }; exited().takeIf { it } }
        assertTrue(restartedFromTheLauncher())
        assertTrue(BaseApp.getApplication().provide<AuthStorage>().accessToken.isNullOrEmpty())
    }

    // ---- the app-wide server answers and the app's own checks

    @Test
    fun maintenanceAnswerShowsTheServersTextOnce() {
        val main = driver.startSignedIn()
        server.shell.maintenance = true
        backToTheFront(main)
        alert()
        assertTrue(driver.visibleText(main).contains("The service is under maintenance"))
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun disabledCompanyIsToldAndSignedOut() {
        val main = driver.startSignedIn()
        server.shell.disabledCompanies += 1
        val exited = catchExit()
        backToTheFront(main)
        val dialog = alert()
        assertTrue(driver.visibleText(main).contains(driver.string("common_company_unavailable_2002_error")))
        runCatching { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        driver.waitFor { runCatching { driver.step() }; exited().takeIf { it } }
        assertTrue(restartedFromTheLauncher())
    }

    @Test
    fun blockedAccountIsToldAndSignedOut() {
        val main = driver.startSignedIn()
        server.shell.blockedUsers += 1
        val exited = catchExit()
        backToTheFront(main)
        val dialog = alert()
        assertTrue(driver.visibleText(main).contains(driver.string("common_your_account_is_blocked_error_text")))
        runCatching { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        driver.waitFor { runCatching { driver.step() }; exited().takeIf { it } }
        assertTrue(restartedFromTheLauncher())
    }

    @Test
    fun moduleSwitchedOffMeanwhileAsksToStartAgain() {
        val main = driver.startSignedIn()
        server.shell.unavailableModules += "user"
        backToTheFront(main)
        alert()
        assertTrue(driver.visibleText(main).contains(driver.string("common_module_unavailable_1006_error")))
    }

    @Test
    fun littleFreeSpaceIsToldWhenTheAppComesToTheFront() {
        val main = driver.startSignedIn()
        val text = driver.string("common_no_free_space")
        // The device fills up while the app is in the background (40 MB free of 16 GB).
        listOfNotNull(app.filesDir, app.getExternalFilesDir(null)).forEach { ShadowStatFs.registerStats(it, 4_000_000, 10_000, 10_000) }
        backToTheFront(main)
        driver.waitFor { driver.visibleText(main).takeIf { it.contains(text) } }
    }

    // ---- the menu's header

    @Test
    fun headerTapOpensTheUsersProfilePage() {
        val main = driver.startSignedIn()
        openMenu(main)
        main.findViewById<View>(R.id.header_container)!!.performClick()
        // The profile page of the dashboard module (id 1): its link is the app's own, opened in the app.
        driver.waitFor { (currentModule()?.id == 1 && currentModule()?.router?.currentScreen?.javaClass?.simpleName == "ProfileScreen").takeIf { it } }
        assertTrue(driver.top() === main)
        assertFalse(driver.started.any { it.action == Intent.ACTION_VIEW })
    }


    @Test
    fun ratingInTheHeaderOpensTheAchievementsModule() {
        val main = driver.startSignedIn()
        openMenu(main)
        main.findViewById<View>(R.id.header_item_rating_container)!!.performClick()
        driver.waitFor { (currentModule()?.id == 9).takeIf { it } }
        assertTrue(driver.top() === main)
    }

    // ---- a link module

    @Test
    fun linkModuleInTheMenuOpensItsLinkOutsideTheApp() {
        val main = driver.startSignedIn()
        val menu = openMenu(main)
        // The row is down the menu's list.
        val list = main.findViewById<RecyclerView>(R.id.drawer_menu_recycler_view)
        val row = driver.waitFor { driver.viewWithText(menu, "Company portal") ?: null.also { list.scrollBy(0, list.height / 2) } }
        (row.parent as View).performClick()
        val opened = driver.waitFor { driver.started.firstOrNull { it.action == Intent.ACTION_VIEW } }
        assertEquals("https://portal.example.org/news", opened.dataString)
        // The app itself stays where it was.
        assertEquals(1, currentModule()?.id)
        assertTrue(driver.top() === main)
    }

    // ---- a module alone in its own activity

    @Test
    fun moduleRoutedWithNoMainScreenOpensAloneWithABackArrow() {
        driver.startSignedIn()
        closeAll()
        BaseApp.getApplication().moduleManager.route("https://learn.example.com/1/events/4")
        val single = driver.waitFor { driver.top() as? SingleModuleActivity }
        waitForEvents(single)
        assertTrue(single.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
    }

    // ---- company links opened in the app

    @Test
    fun linkOpensItsModuleWhenTheAppIsOpenOrHidden() {
        val main = driver.startSignedIn()
        // Open: the link is routed in the main screen at once.
        driver.launch("https://learn.example.com/1/events")
        waitForEvents(main)
        // Hidden: the main screen is brought back with the link, and routes it.
        driver.activities.first { it.get() === main }.also { controller ->
            driver.step()
            hide(main)
            driver.launch("https://learn.example.com/1/dashboard")
            driver.follow()
            controller.restart().start().resume()
        }
        driver.waitFor { (currentModule()?.id == 1).takeIf { it } }
        assertTrue(driver.started.any { it.component?.className == MainActivity::class.java.name && it.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 })
        assertTrue(driver.top() === main)
    }

    @Test
    fun linkOpensItsScreenWhenTheAppWasClosed() {
        driver.startSignedIn()
        closeAll()
        driver.launch("https://learn.example.com/1/events/participate/1-sales-training")
        val main = driver.waitFor { driver.top() as? MainActivity }
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Sales training") && currentModule()?.id == 4 } }
    }


    @Test
    fun linkOpenedBeforeTheFirstSignInOpensItsScreenOnceSignedIn() {
        val main = driver.startSignedIn("https://learn.example.com/1/events/participate/1-sales-training")
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Sales training") && currentModule()?.id == 4 } }
    }

    @Test
    fun linkWithASlugAfterTheIdOpensWhatTheIdNames() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/events/participate/1-sales-training")
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Sales training") } }
    }

    @Test
    fun linkToASwitchedOffModuleOpensHome() {
        // The gift store (module 6) is switched off for company 1.
        module(6).addProperty("available", false)
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/events")
        waitForEvents(main)
        driver.launch("https://learn.example.com/1/shop")
        driver.waitFor { (currentModule()?.id == 1).takeIf { it } }
    }

    // ---- the company's access code

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** Starts the app and signs in while the server asks for the code: its screen opens over the splash. */
    private fun signInToTheCode(): android.widget.EditText {
        server.core.users.getValue(1).accessCodeRequired = true
        driver.launch()
        var signedIn = false
        return driver.waitFor(40) {
            val top = driver.top() ?: return@waitFor null
            if (!signedIn) signedIn = driver.signIn(top) else driver.passOffer(top)
            top.findViewById<android.widget.EditText>(id("access_code_input"))?.takeIf { it.isShown }
        }
    }

    @Test
    fun accessCodeAskedAtSignInCountsAttemptsAndLetsTheUserInOnceRight() {
        val input = signInToTheCode()
        val screen = driver.top()!!
        assertTrue(driver.visibleText(screen).contains("3 attempts left"))
        input.setText("0000")
        screen.findViewById<View>(id("accept_code_btn"))!!.performClick()
        driver.waitFor { driver.visibleText(screen).takeIf { it.contains("2 attempts left") } }
        input.setText("2468")
        screen.findViewById<View>(id("accept_code_btn"))!!.performClick()
        driver.waitFor(40) { driver.top()?.also { driver.passOffer(it) } as? MainActivity }
        assertEquals(2, server.calls.count { it == "POST access-code" })
    }

    @Test
    fun linkOpenedWhileTheCodeIsAskedOpensOnceItIsAccepted() {
        val input = signInToTheCode()
        val screen = driver.top()!!
        driver.launch("https://learn.example.com/1/profile/info")
        driver.step()
        assertTrue(driver.top() === screen && input.isShown)
        // Every screen ended while the process lives: the link brings the code back first.
        closeAll()
        driver.launch("https://learn.example.com/1/profile/info")
        val again = driver.waitFor { driver.top()?.findViewById<android.widget.EditText>(id("access_code_input"))?.takeIf { it.isShown } }
        again.setText("2468")
        driver.top()!!.findViewById<View>(id("accept_code_btn"))!!.performClick()
        val main = driver.waitFor(40) { driver.top()?.also { driver.passOffer(it) } as? MainActivity }
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Smith Anna") && it.contains("About you") } }
    }

    @Test
    fun accessCodeAskedMidwayHoldsItsScreenAndTheSideMenuStaysShut() {
        val main = driver.startSignedIn()
        server.core.users.getValue(1).accessCodeRequired = true
        val menu = openMenu(main)
        (driver.viewWithText(menu, "Events")!!.parent as View).performClick()
        val input = app.resources.getIdentifier("access_code_input", "id", app.packageName)
        driver.waitFor { main.findViewById<View>(input)?.takeIf { it.isShown } }
        // The menu is shut (Robolectric draws no closing slide) and can't be pulled out; back doesn't
        // leave the code either.
        val drawer = drawerOf(main)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        main.onBackPressed()
        driver.step()
        assertTrue(main.findViewById<View>(input)!!.isShown)
    }

    // ---- the interface language

    @Test
    fun interfaceLanguageSwitchRedrawsTheScreensBeneath() {
        val language = java.util.Locale.getDefault()
        try {
            val main = driver.startSignedIn()
            openMenu(main)
            main.findViewById<View>(R.id.header_container)!!.performClick()
            fun tapText(text: String) {
                var view: View = driver.waitFor { driver.top()?.window?.decorView?.let { driver.viewWithText(it, text) } }
                while (!view.isClickable) view = view.parent as View
                view.performClick()
                driver.step()
            }
            tapText("Settings")
            tapText("Interface language")
            tapText("Русский (Россия)")
            // The main screen is made again, the settings in Russian; back, the profile page too.
            val again = driver.waitFor { (driver.top() as? MainActivity)?.takeIf { it !== main && driver.visibleText(it).contains("Язык интерфейса") } }
            again.onBackPressed()
            driver.waitFor { driver.visibleText(again).takeIf { it.contains("О вас") } }
        } finally {
            java.util.Locale.setDefault(language)
        }
    }

    // ---- the company in a link (this build is not united: company 1 is built in)

    @Test
    fun linkOfAnotherCompanyOpensTheHomeOfThisBuildsCompany() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/events")
        waitForEvents(main)
        driver.launch("https://learn.example.com/2/events")
        driver.waitFor { (currentModule()?.id == 1).takeIf { it } }
        // No company switch is offered and nothing goes to the browser.
        assertNull(driver.dialog())
        assertFalse(driver.started.any { it.action == Intent.ACTION_MAIN && it.selector != null })
    }

    // ---- links inside text

    @Test
    fun companyLinkInTextStaysInTheAppAndAnOutsideLinkDoesNot() {
        val main = driver.startSignedIn()
        val handler = BaseApp.getApplication().provide<DeepLinkHandler>()
        var heard = 0
        val texts = listOf("https://learn.example.com/1/events", "https://example.org/news").map { href ->
            TextView(main).also {
                main.findViewById<ViewGroup>(android.R.id.content).addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                handler.handle(it, HtmlCompat.fromHtml("<a href=\"$href\">Open the page</a>", 0)) { heard++ }
            }
        }
        driver.step()
        tap(texts[1])
        assertEquals(0, heard)
        assertEquals("https://example.org/news", driver.started.last().dataString)
        tap(texts[0])
        assertEquals(1, heard)
        waitForEvents(main)
    }

    /** A finger down and up on the start of [view]'s text. */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(now, now, action, 2f, 2f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        driver.follow()
    }

    // ---- share links

    @Test
    fun eventsShareLinkIsTheCompanysPublicLink() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/events/participate/1")
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Sales training") } }
        val shareId = app.resources.getIdentifier("share", "id", app.packageName)
        val toolbar = driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().first { it.menu.findItem(shareId) != null }
        toolbar.menu.performIdentifierAction(shareId, 0)
        val chooser = driver.waitFor { driver.started.firstOrNull { it.action == Intent.ACTION_CHOOSER } }
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The branding's domain, the company, the event.
        assertEquals("https://learn.example.com/1/events/1-link", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    // ---- back where the user was after an update

    @Test
    fun startAfterAnUpdateResumesAtTheSavedScreen() {
        driver.startSignedIn()
        // The update ends the app; the screen the user was on is kept, and the app starts again from the home screen.
        closeAll()
        BaseApp.getApplication().provide<RestartImportantDataStorage>().currentPositionBeforeUpdate = "https://learn.example.com/1/events"
        driver.launch()
        waitForEvents(driver.waitFor { driver.top() as? MainActivity })
    }

    // ---- pushes shown as notifications that open their screen

    /** A push as the messaging service hands it over; the notification it left, tapped. */
    private fun pushAndTap(id: Int, data: Map<String, String>) {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        BaseApp.getApplication().provide<ServiceMessageHandler>().onMessageReceived(System.currentTimeMillis(), data + ("type_id" to "$id"))
        val notifications = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        driver.waitFor { notifications.getNotification(id) }.contentIntent.send()
        driver.follow()
    }

    @Test
    fun tappedNotificationOpensItsScreen() {
        val main = driver.startSignedIn()
        pushAndTap(41, mapOf("type" to "deeplink", "title" to "Sign-up open", "body" to "Sales training", "deeplink" to "https://learn.example.com/1/events/participate/1"))
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Sales training") && currentModule()?.id == 4 } }
        // A company message: the messages module (12) with the company's messages.
        pushAndTap(42, mapOf("type" to "message", "title" to "Company news", "body" to "New VPN settings"))
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Read the safety rules before you go on") && currentModule()?.id == 12 } }
        // A change of the personal data: the user's profile page.
        pushAndTap(43, mapOf("type" to "personal_data_status_change", "title" to "Profile", "body" to "Your data was checked"))
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("About you") && currentModule()?.id == 1 } }
        // A checked evaluation test (Safety rules, 102): that test in the evaluations module (23).
        pushAndTap(102, mapOf("type" to "evaluation_test_checked", "title" to "Evaluations", "body" to "Your answers were checked"))
        val test = driver.screenOf<TestDetailsAndroidScreen>(main)
        assertEquals(102, (test.arguments as TestDetailsArguments).id)
        driver.waitFor { driver.visibleText(main).takeIf { it.contains("Safety rules") && currentModule()?.id == 23 } }
    }

    // ---- volume keys

    @Test
    fun volumeKeysGoToThePlayerWhileItListens() {
        val main = driver.startSignedIn()
        val heard = mutableListOf<VolumeChangeType>()
        val listener = object : VolumeChangeListener {
            override fun volumeChanged(type: VolumeChangeType) {
                heard += type
            }
        }
        val volume = BaseApp.getApplication().provide<VolumeStateChangeManager>()
        volume.addListener(listener)
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(listOf(VolumeChangeType.VOLUME_UP), heard)
        volume.removeListener(listener)
        heard.clear()
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals(emptyList<VolumeChangeType>(), heard)
    }
}
