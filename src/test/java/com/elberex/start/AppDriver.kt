package com.elberex.start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.core.app.LauncherActivity
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.app.BaseApplication
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.view.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import java.io.File
import java.net.URI
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import server.StandInServer

/**
 * The backend stand-in on the port of the app's R.string.url. The app isn't made yet when this runs
 * (it is made for each test, and calls the server as it starts): the address is read from the
 * resource file it comes from. Its newest builds are the installed one ([APP_VERSION]), so the
 * start goes on to the app rather than to the update offer (-Dstart.update=true keeps them).
 */
fun startStandIn(): StandInServer {
    TestKeyStoreProvider.install()
    val url = File("src/main/res/values").listFiles()!!.firstNotNullOf {
        Regex("<string name=\"url\"[^>]*>([^<]+)<").find(it.readText())?.groupValues?.get(1)
    }
    return StandInServer().start(URI(url).port).apply {
        if (System.getProperty("start.update") != "true") services.builds.forEach { it.addProperty("version", APP_VERSION) }
    }
}

/** The version the app reports (ApplicationDependenciesProvider's @AppVersion). */
const val APP_VERSION = "12.7.0"

/**
 * The app as the system and a user drive it under Robolectric: the launcher started as from the
 * home screen (or a link), each activity the app asks for started in turn, the main looper run in
 * step with real time, the sign-in form filled in and the offers after it answered.
 */
class AppDriver(private val app: Application, private val dataDir: File) {

    val activities = mutableListOf<ActivityController<out Activity>>()

    init {
        // A device with room to spare (16 GB, 8 GB free) where the app keeps its files.
        listOfNotNull(app.filesDir, app.getExternalFilesDir(null)).forEach { ShadowStatFs.registerStats(it, 4_000_000, 2_000_000, 2_000_000) }
        // Material keeps the snackbar on screen in one manager for the whole process: one an earlier test left
        // showing could hold back this test's.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Starts the launcher activity: from the home screen, or opened with [link]. */
    fun launch(link: String? = null) {
        val intent = if (link == null) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link))
        }.setClass(app, LauncherActivity::class.java)
        activities += Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
    }

    /** Lets the app run for [ms]: the main looper in step with real time, then the activities it asked for. */
    fun step(ms: Long = STEP_MS) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        follow()
    }

    /** Runs the app until [value] gives something, for at most [seconds]; that thing. */
    fun <T : Any> waitFor(seconds: Int = 20, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            step()
            value()?.let { return it }
        }
        throw AssertionError("timed out after $seconds s on ${top()?.javaClass?.simpleName}:\n${top()?.let { visibleText(it) }}")
    }

    /**
     * From the launcher to the main screen as a user goes: signs in with the first account of the
     * stand-in's data (or [account]) and answers the offers after it "not now".
     */
    fun startSignedIn(link: String? = null, account: Pair<String, String> = firstAccount()): MainActivity {
        launch(link)
        var signedIn = false
        return waitFor(40) {
            val top = top() ?: return@waitFor null
            if (!signedIn) signedIn = signIn(top, account) else passOffer(top)
            top as? MainActivity
        }
    }

    /**
     * Starts each activity the app asked for, and ends the ones that finished. As the system does, a
     * link (an intent without a class) goes to the app's own activity whose filter takes it, and an
     * intent with CLEAR_TOP for a running activity goes to it (onNewIntent) after the ones above it end.
     */
    fun follow() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            started += intent
            val name = intent.component?.className
                ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.takeIf { it.packageName == app.packageName }?.name
                ?: continue
            @Suppress("UNCHECKED_CAST")
            val cls = runCatching { Class.forName(name) as Class<Activity> }.getOrNull() ?: continue
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) activities.forEach { it.get().finish() }
            val running = activities.lastOrNull { it.get().javaClass == cls && !it.get().isFinishing }
            if (running != null && intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
                activities.drop(activities.indexOf(running) + 1).forEach { it.get().finish() }
                running.newIntent(intent)
                continue
            }
            activities += Robolectric.buildActivity(cls, intent).setup()
        }
        activities.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        activities.removeAll { it.get().isDestroyed }
    }

    /**
     * Ends the app as a test ends, as its process would: its activities, newest first, then the
     * screens on its modules' stacks, whose view models would otherwise go on with their work (a
     * content reload, then restarting an activity) in the next test's app.
     */
    fun close() {
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        activities.clear()
        (app as BaseApplication).moduleManager.router.flatten().mapNotNull { it.item as? ScreenModule<*, *> }
            .flatMap { module -> module.router.router.flatten().mapNotNull { it.item } }
            .reversed().forEach { it.destroy() }
    }

    /** Every activity intent the app sent, in order (the ones outside the app too). */
    val started = mutableListOf<Intent>()

    fun top(): Activity? = activities.lastOrNull { !it.get().isFinishing }?.get()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The text a user sees: the top activity's, then an open dialog's after "--- dialog". */
    fun visibleText(activity: Activity): String {
        val lines = shownViews(activity.window.decorView).mapNotNull(::textOf).toMutableList()
        dialog()?.window?.decorView?.let { lines += "--- dialog"; lines += shownViews(it).mapNotNull(::textOf) }
        return lines.joinToString("\n")
    }

    private fun textOf(view: View): String? = when {
        view is EditText -> "[${view.text.toString().ifEmpty { view.hint?.toString().orEmpty() }}]"
        view is TextView && !view.text.isNullOrBlank() -> view.text.toString()
        else -> null
    }

    /** The views a user sees: shown, with a size, and at least partly inside the window (with what they hold). */
    fun shownViews(view: View): List<View> = if (!view.isShown || !onScreen(view)) emptyList() else
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { shownViews(view.getChildAt(it)) } else emptyList()

    /**
     * Under Robolectric a web view never gets its frame (its stand-in provider takes setFrame, so it
     * stays 0x0): inside a shown parent it counts once it is measured with a size.
     */
    private fun onScreen(view: View): Boolean =
        view.getGlobalVisibleRect(Rect()) || view is WebView && view.measuredWidth > 0 && view.measuredHeight > 0

    /** The shown view with this text (of a string resource's name or as it is), to tap. */
    fun viewWithText(root: View, text: String): TextView? =
        shownViews(root).filterIsInstance<TextView>().firstOrNull { it.text?.toString() == text }

    /** Runs the app until [activity] shows every one of [texts]; the text it shows. */
    fun shows(activity: Activity, vararg texts: String) = waitFor { visibleText(activity).takeIf { shown -> texts.all { it in shown } } }

    /** Taps the clickable view around the shown [text] in [root] ("~part": the first text holding it), once it shows. */
    fun tap(root: View, text: String) {
        var view: View = waitFor {
            shownViews(root).filterIsInstance<TextView>().firstOrNull {
                if (text.startsWith("~")) text.drop(1) in it.text.toString() else it.text?.toString() == text
            }
        }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** The button at the start of the shown bar of [activity] (its menu icon or back arrow), once it shows. */
    fun barIcon(activity: Activity): ImageButton =
        waitFor { shownViews(activity.window.decorView).filterIsInstance<ImageButton>().firstOrNull { it.parent is Toolbar } }

    fun tapBarIcon(activity: Activity) = barIcon(activity).performClick()

    /** The bar's menu icon once it carries the red dot of news in another module. */
    fun menuIconWithDot(activity: Activity) =
        waitFor { (barIcon(activity).drawable as? BitmapDrawable)?.bitmap?.takeIf { it.getPixel(it.width - 1, 0) == Color.parseColor("#F44336") } }

    /** A module home's bar: the menu icon with its dot, and a side menu free to be pulled out. */
    fun showsHomeBar(activity: Activity) {
        menuIconWithDot(activity)
        check(activity.findViewById<DrawerLayout>(R.id.drawer)!!.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) { "the side menu is locked" }
    }

    /** Whether tab [i] of [activity]'s tab bar ends its title in the dot of news; null while it carries no mark (an unmarked tab's dot is transparent). */
    fun tabMarked(activity: Activity, i: Int): Boolean? {
        val tab = activity.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(i)!!.view
        val title = (0 until tab.childCount).map { tab.getChildAt(it) }.filterIsInstance<TextView>().first()
        return (title.compoundDrawables[2] as? GradientDrawable)?.color?.defaultColor?.let { it != Color.TRANSPARENT }
    }

    /** Signed in, then [link] opened until the main screen shows [texts]; the main screen. */
    fun open(link: String, vararg texts: String): MainActivity = startSignedIn().also { launch(link); shows(it, *texts) }

    /** Taps [text] until [activity] shows [expected] (a row's tap is wired once its data has come). */
    fun tapFor(activity: Activity, text: String, vararg expected: String) {
        repeat(10) {
            tap(activity, text)
            try {
                waitFor(2) { visibleText(activity).takeIf { shown -> expected.all { it in shown } } }
                return
            } catch (e: AssertionError) {
            }
        }
        shows(activity, *expected)
    }

    /** The main screen's current screen once it is an [S]. */
    inline fun <reified S> screenOf(main: MainActivity): S = waitFor { main.currentModuleRouter?.currentScreen as? S }

    /** Opens the module titled [title] from the side menu of [main]. */
    fun openModule(main: Activity, title: String) {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(GravityCompat.START, false)
        tap(main, title)
        drawer.closeDrawer(GravityCompat.START, false)
    }

    fun string(name: String): String = app.getString(app.resources.getIdentifier(name, "string", app.packageName))

    /**
     * On the sign-in form (fields "login" and "password", button "enter"), types the login and
     * password and taps the button. False when the screen is not that form.
     */
    fun signIn(activity: Activity, account: Pair<String, String> = firstAccount()): Boolean {
        val root = activity.window.decorView
        val login = field(root, "login") ?: return false
        val password = field(root, "password") ?: return false
        val enter = root.findViewById<View>(id("enter")) ?: return false
        login.setText(account.first)
        password.setText(account.second)
        enter.performClick()
        println("start: signing in as ${account.first}")
        return true
    }

    /**
     * The offers that stand between the sign-in and the app (fingerprint sign-in, allowing
     * notifications, the content language) are answered "not now" or with the preselected choice, as a user
     * going straight on would. False when none shows.
     */
    fun passOffer(activity: Activity): Boolean {
        // A choice sheet (the content language the splash asks for): its preselected choice, confirmed.
        dialog()?.window?.decorView?.let { sheet ->
            // The sheet's own button.
            val confirm = sheet.findViewById<View>(id("dialog_confirm"))?.takeIf { it.isShown }
            if (sheet.findViewById<RecyclerView>(id("dialog_list")) != null && confirm != null) {
                println("start: confirming the preselected choice")
                confirm.performClick()
                return true
            }
        }
        val answers = OFFER_ANSWERS.map(::string)
        val button = shownViews(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text?.toString() in answers }
            ?: return false
        println("start: tapping \"${button.text}\"")
        button.performClick()
        return true
    }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun field(root: View, name: String): EditText? {
        val view = root.findViewById<View>(id(name)) ?: return null
        if (!view.isShown) return null
        return view as? EditText ?: firstEditText(view)
    }

    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
        else -> null
    }

    /** The first account of the stand-in's data (or -Dstart.login=login:password). */
    fun firstAccount(): Pair<String, String> {
        System.getProperty("start.login")?.takeIf { ':' in it }?.let { return it.substringBefore(':') to it.substringAfter(':') }
        val first = JsonParser.parseString(File(dataDir, "auth.json").readText())
            .asJsonObject.getAsJsonArray("accounts")[0].asJsonObject
        return first["login"].asString to first["password"].asString
    }

    companion object {
        const val STEP_MS = 50L

        /** The buttons (by their text's name) that answer the offers after the sign-in. */
        private val OFFER_ANSWERS = listOf("auth_biometric_skip_button", "auth_notification_permission_later_button")
    }
}
