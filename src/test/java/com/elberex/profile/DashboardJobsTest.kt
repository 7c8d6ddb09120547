package com.elberex.profile

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.data.rewards.screens.reward_details.RewardDetailsScreen
import com.data.rewards.screens.rewards.RewardsInfinityScreen
import com.elberex.ElberexApp
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.screens.cropper_screen.CropperAndroidScreen
import com.elberex.discover.screens.details.DiscoverMaterialDetailsArguments
import com.elberex.discover.screens.details.MaterialDetailsScreen
import com.elberex.info.screens.materials.MaterialsAndroidScreen
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.learningprograms.screens.details.LearningProgramDetailsArgument
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.myteam.screens.employee_details.progress.month_focus_details.MonthFocusDetailsScreen
import com.elberex.profile.screens.downloads.DownloadsAndroidScreen
import com.elberex.profile.screens.favorites.FavoriteMaterialsListScreen
import com.elberex.profile.screens.profile_settings.ProfileSettingsScreen
import com.elberex.start.AppDriver
import com.elberex.start.startStandIn
import com.elberex.view.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.elberex.testing.connectNetwork
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.StandInServer

/**
 * The dashboard and the profile (C) as the app shows them: started from the launcher, signed in
 * with the stand-in's first account (anna), the main screen is the dashboard module; its widgets,
 * the profile page behind the toolbar's avatar and the screens they open. A tall screen, so every
 * widget is laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h2000dp-mdpi")
class DashboardJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val driver = AppDriver(app, server.dataDir)

    @Before
    fun connected() {
        connectNetwork(app)
        server.calls.clear()
    }

    @After
    fun serverBackToNormal() {
        server.profile.likes.clear()
        server.profile.avatars.clear()
        server.core.favorites.clear()
        server.auth.accounts.first { it.login == "anna" }.password = "secret1"
        server.core.companies.getValue(1).getAsJsonObject("settings").getAsJsonObject("settings").remove("global_search")
        favoritesAtStart.forEach { (user, items) -> server.core.favorites[user] = items.map { it.deepCopy() }.toMutableList() }
        server.profile.widgets.removeAll { it.asJsonObject["type"].asString == "continue_learning" || it.asJsonObject["id"].asInt == 12 }
    }

    /** The main screen after the start, once the dashboard shows the server's widgets. */
    private fun dashboard(): MainActivity = driver.startSignedIn().also { driver.shows(it, "Pay attention") }

    private fun shownViews(activity: Activity) = driver.shownViews(activity.window.decorView)

    private fun allViews(view: View): List<View> =
        listOf(view) + if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

    private fun toolbar(activity: Activity): Toolbar = shownViews(activity).filterIsInstance<Toolbar>().first()

    private fun openProfile(main: MainActivity) {
        toolbar(main).menu.findItem(R.id.profile).actionView!!.performClick()
        driver.shows(main, "About you")
    }

    /** Swipes the banner's slides as a finger does: across most of its width, to the left or the right. */
    private fun swipe(main: MainActivity, toTheLeft: Boolean) {
        val pager = driver.waitFor { shownViews(main).firstOrNull { it.id == R.id.banners_pager } }
        val (from, to) = if (toTheLeft) 0.9f to 0.1f else 0.1f to 0.9f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, at: Float, time: Long) =
            MotionEvent.obtain(start, start + time, action, pager.width * at, pager.height / 2f, 0).also { pager.dispatchTouchEvent(it) }.recycle()
        touch(MotionEvent.ACTION_DOWN, from, 0)
        (1..8).forEach { touch(MotionEvent.ACTION_MOVE, from + (to - from) * it / 8, it * 20L) }
        touch(MotionEvent.ACTION_UP, to, 180)
        driver.step()
    }

    private fun alert(): AlertDialog = driver.waitFor { driver.dialog() as? AlertDialog }

    /** Taps a button of the alert shown (the dialog hands the tap on through the main looper). */
    private fun answer(button: Int) {
        alert().getButton(button).performClick()
        driver.step()
    }

    /** Ticks the choices at [positions] of a multiple-choice dialog, then its OK button. */
    private fun choose(dialog: AlertDialog, vararg positions: Int) {
        val list = dialog.listView
        positions.forEach { list.performItemClick(list.adapter.getView(it, null, list), it, it.toLong()) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.step()
    }

    private fun listOn(activity: Activity): RecyclerView =
        shownViews(activity).filterIsInstance<RecyclerView>().first { it.id == R.id.list }

    // ---- the home dashboard

    @Test
    fun theDashboardShowsTheServersWidgetsAfterTheStart() {
        val main = dashboard()
        val text = driver.shows(main, "Focus of the month", "Your first week")
        // Pay attention: the learning items due (the events' items count 0); the banner's first
        // slide; the discover materials with their likes and views; the content with a passing date by its names;
        // the badges with the awarded points; the month focus.
        listOf(
            "Pay attention", "Welcome aboard", "Your first week", "Our office",
            "Due soon", "First week", "My badges, 50 points", "Star seller", "Team player", "Focus of the month"
        ).forEach { assertTrue(it, it in text) }
        // The banner's second slide, a swipe away
        swipe(main, toTheLeft = true)
        driver.shows(main, "Safety week")
        // The rating is kept as the user's (for the side menu's header) and not shown as a widget;
        // a banner widget without slides is left out.
        assertFalse("Rating" in text.lines())
        assertFalse("Promotions" in text)
        // The month focus lists its item, titled with the material's name
        var group: View = driver.viewWithText(main.window.decorView, "Focus of the month")!!
        while (group.findViewById<RecyclerView>(R.id.list) == null) group = group.parent as View
        val focus = group.findViewById<RecyclerView>(R.id.list)
        assertEquals(3, focus.adapter?.itemCount)
        val card = driver.waitFor { focus.getChildAt(0) }
        val title = card.findViewById<TextView>(R.id.title)
        assertTrue(title.isShown)
        assertEquals("Closing the deal", title.text.toString())
        // The last activity card, as the server words it
        assertEquals(R.id.widget_title, driver.waitFor { driver.viewWithText(main.window.decorView, "Last active 2 days ago") }.id)
        val user = BaseApp.getApplication().provide<UserStorage>().getUserTable()
        assertEquals(Triple(1, 3, 350), Triple(user.ratingId, user.ratingPlace, user.ratingPoints))
    }

    // ---- a like on a discover video

    @Test
    fun aDiscoverVideoIsLikedAndUnlikedRightOnTheDashboard() {
        val main = dashboard()
        val likes = driver.waitFor { shownViews(main).firstOrNull { it.id == R.id.like_count } as? TextView }
        assertEquals("3", likes.text.toString())

        likes.performClick()
        driver.waitFor { server.profile.likes.firstOrNull() }
        assertEquals(11, server.profile.likes[0]["id"].asInt)
        assertEquals(1, server.profile.likes[0]["like"].asInt)
        // The stand-in records the like before the app has its answer
        driver.waitFor { likes.text.toString().takeIf { it == "4" } }
        assertTrue(likes.isSelected)

        // A second tap takes the like back
        likes.performClick()
        driver.waitFor { server.profile.likes.getOrNull(1) }
        assertEquals(0, server.profile.likes[1]["like"].asInt)
        driver.waitFor { likes.text.toString().takeIf { it == "3" } }
        assertFalse(likes.isSelected)
    }

    @Test
    fun aDiscoverMaterialOfTheWidgetOpensItsPage() {
        val main = dashboard()
        driver.tap(main, "Our office")
        val material = driver.screenOf<MaterialDetailsScreen>(main)
        assertEquals(12, (material.arguments as DiscoverMaterialDetailsArguments).materialId)
        driver.waitFor { main.findViewById<Toolbar>(R.id.frame_toolbar)?.title?.takeIf { it == "Our office" } }
    }

    // ---- a banner with a picture of its own

    @Test
    fun aBannerWithAPictureOfItsOwnShowsItsSlides() {
        server.profile.widgets.asList().add(0, JsonParser.parseString(
            """{"id": 12, "name": "Offers", "order": 1, "type": "banner", "module_id": 0,
               "data": {"speed": 0, "image": {"mobile": {"url": "https://files.example.com/banners/offers.png", "size": 512}},
                        "slides": [{"entity_id": 13, "title": "Summer offer", "deeplink": "", "has_button": 0,
                                    "image": {"mobile": {"url": "https://files.example.com/banners/13.png", "size": 512}}}]}}"""
        ))
        driver.shows(dashboard(), "Summer offer")
    }

    // ---- a banner's link

    @Test
    fun aBannersButtonOpensItsLinkAndASlideWithoutOneStaysPut() {
        val main = dashboard()
        val shadowApp = shadowOf(app)
        while (shadowApp.nextStartedActivity != null) Unit

        // The second slide has no link: a tap on it opens nothing
        swipe(main, toTheLeft = true)
        driver.tap(main, "Safety week")
        assertNull(shadowApp.peekNextStartedActivity())

        // The first slide's button (its link is written as markdown) opens the address in the browser
        swipe(main, toTheLeft = false)
        driver.tap(main, "Open")
        val opened = com.elberex.testing.waitFor { shadowApp.nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://elberex.example.com/news/11", opened.dataString)
    }

    // ---- content with a passing date

    @Test
    fun contentWithAPassingDateOpensWholeIsFilteredByModuleAndARowOpensItsItem() {
        val main = dashboard()
        driver.tap(main, "Due soon")
        // (DeadlineContentScreen is internal to the module)
        driver.waitFor { main.currentModuleRouter?.currentScreen?.takeIf { it.javaClass.simpleName == "DeadlineContentScreen" } }
        driver.shows(main, "Due soon")
        // The test and the learning items with a deadline, as their areas have them
        assertEquals(4, driver.waitFor { listOn(main).adapter?.itemCount?.takeIf { it > 0 } })
        driver.shows(main, "Product knowledge", "First week", "Active listening", "Closing the deal")

        // One filter per module the items come from: only the track and programs of "Programs" are left
        toolbar(main).menu.performIdentifierAction(R.id.filter, 0)
        val dialog = alert()
        assertEquals(listOf("Evaluations", "Programs"), (0 until dialog.listView.count).map { dialog.listView.adapter.getItem(it).toString() })
        choose(dialog, 1)
        assertEquals(3, listOn(main).adapter?.itemCount)

        // Ticking every module is the same as no filter
        toolbar(main).menu.performIdentifierAction(R.id.filter, 0)
        choose(alert(), 0)
        assertEquals(4, listOn(main).adapter?.itemCount)

        // The track opens with its programs
        driver.tap(main, "First week")
        driver.shows(main, "1. Active listening", "2. Closing the deal")
    }

    // ---- continue learning

    @Test
    fun aContinueLearningWidgetWithoutAPictureKeepsItsSizeAfterItsProgram() {
        // The first widget: a program without a picture
        server.profile.widgets.asList().add(0, JsonParser.parseString(
            """{"id": 11, "name": "Continue", "order": 1, "type": "continue_learning", "module_id": 0,
               "data": {"id": 22, "name": "Closing the deal", "type": "learning_program", "module_id": 2, "image": null}}"""
        ))
        val main = dashboard()
        val widget = driver.string("common_continue_learning_default_dashboard_title")
        driver.tap(main, widget)
        assertEquals(22, (driver.screenOf<LearningProgramDetailsScreen>(main).arguments as LearningProgramDetailsArgument).id)
        // Back on Home, its picture keeps its place: the widgets below it are still in sight
        main.onBackPressed()
        driver.shows(main, widget, "Pay attention")
    }

    // ---- month focus

    @Test
    fun theMonthFocusTitleOpensItsDetails() {
        val main = dashboard()
        driver.tap(main, "Focus of the month")
        driver.screenOf<MonthFocusDetailsScreen>(main)
        // Back on the dashboard
        main.onBackPressed()
        driver.shows(main, "Focus of the month")
        // A tap on its learning program opens the program
        driver.tap(main, "Closing the deal")
        val program = driver.screenOf<LearningProgramDetailsScreen>(main)
        assertEquals(22, (program.arguments as LearningProgramDetailsArgument).id)
    }

    @Test
    fun theMonthFocusDiscoverAndInfoCardsOpenTheirItems() {
        val main = dashboard()
        // The discover video opens in its module
        driver.tap(main, "Welcome to the company")
        val video = driver.screenOf<MaterialDetailsScreen>(main)
        assertEquals(11, (video.arguments as DiscoverMaterialDetailsArguments).materialId)
        driver.openModule(main, "Home")
        // The info material, the last card, opens in the library
        var group: View = driver.waitFor { driver.viewWithText(main.window.decorView, "Focus of the month") }
        while (group.findViewById<RecyclerView>(R.id.list) == null) group = group.parent as View
        group.findViewById<RecyclerView>(R.id.list).scrollToPosition(2)
        driver.tap(main, "Vacation rules")
        driver.shows(main, "Request a vacation two weeks ahead.")
    }

    // ---- my badges

    @Test
    fun myBadgesOpenOnATabPerCategoryAndABadgeOpensItsDetails() {
        val main = dashboard()
        driver.tap(main, "My badges, 50 points")
        val badges = driver.screenOf<RewardsInfinityScreen>(main)
        // A tab for all of them, then one per category of the user's badges
        val tabs = driver.waitFor { shownViews(main).filterIsInstance<TabLayout>().firstOrNull()?.takeIf { it.tabCount == 3 } }
        assertEquals(listOf("Achievements", "Discipline"), (1..2).map { tabs.getTabAt(it)!!.text.toString() })

        tabs.getTabAt(2)!!.view.performClick()
        driver.waitFor { badges.view.pagerView.currentItem.takeIf { it == 2 } }
        // Robolectric draws no frames: the pager slides to the page as the frames drawn would slide it
        val pager = badges.view.pagerView
        driver.waitFor { pager.computeScroll(); pager.scrollX.takeIf { it == pager.width * 2 } }
        var badge: View = driver.waitFor { driver.viewWithText(badges.view.pagerAdapter.items[2].view.root, "Late report") }
        while (!badge.isClickable) badge = badge.parent as View
        badge.performClick()
        driver.screenOf<RewardDetailsScreen>(main)
        driver.shows(main, "The report was handed in late")
    }

    // ---- a new avatar

    @Test
    fun aPictureFromTheGalleryIsCroppedAndUploadedAsTheAvatar() {
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "Settings")
        val settings = driver.screenOf<ProfileSettingsScreen>(main)
        driver.waitFor { settings.view.root.findViewById<View>(R.id.avatar) }.performClick()
        driver.waitFor { driver.dialog() }.findViewById<View>(R.id.take_from_gallery).performClick()

        // The gallery answers with a picture on the device
        val request = driver.waitFor { driver.started.lastOrNull { it.action == Intent.ACTION_GET_CONTENT } }
        val picture = File(app.cacheDir, "picked.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        // Cropped, it is sent and kept as the user's avatar
        driver.screenOf<CropperAndroidScreen>(main)
        driver.tap(main, driver.string("core_cropper_done_button"))
        val sent = driver.waitFor { server.profile.avatars.values.firstOrNull() }
        assertTrue(sent.isNotEmpty())
        val storage = BaseApp.getApplication().provide<UserStorage>()
        driver.waitFor { storage.avatar?.url?.takeIf { "/avatars/" in it } }
        // The cropper closed, back on the settings
        driver.waitFor { main.currentModuleRouter?.currentScreen?.takeIf { it === settings } }
    }

    // ---- the global search

    @Test
    fun theGlobalSearchFindsItemsOfAllKindsThenOfTheChosenKind() {
        // The company has the search on
        server.core.companies.getValue(1).getAsJsonObject("settings").getAsJsonObject("settings").addProperty("global_search", "1")
        val main = dashboard()
        toolbar(main).menu.performIdentifierAction(R.id.search, 0)
        val search = driver.waitFor { shownViews(main).filterIsInstance<androidx.appcompat.widget.SearchView>().firstOrNull() }
        val tabs = driver.waitFor { shownViews(main).filterIsInstance<TabLayout>().firstOrNull()?.takeIf { it.tabCount == 3 } }
        // The library's material and the program's document
        search.setQuery("rules", true)
        driver.shows(main, "Vacation rules", "Store rules")
        assertEquals(Triple("rules", null, 1), server.profile.searches.last())

        // A tab at a time, each page shown before the next: when the pager slides past a page and the Learning page's
        // answer comes mid-slide, the pager drops that page and its list is never laid out (SwipeRefreshLayout's reset
        // on detach asks a layout mid-layout, and the window clears its parents' request)
        tabs.getTabAt(1)!!.view.performClick()
        driver.waitFor { driver.visibleText(main).takeIf { "Store rules" !in it && "Vacation rules" in it } }
        tabs.getTabAt(2)!!.view.performClick()
        driver.waitFor { server.profile.searches.last().takeIf { it == Triple("rules", "learning_materials", 1) } }
        driver.shows(main, "Store rules")
    }

    @Test
    fun aSearchResultOpensItsItemInTheApp() {
        server.core.companies.getValue(1).getAsJsonObject("settings").getAsJsonObject("settings").addProperty("global_search", "1")
        val main = dashboard()
        toolbar(main).menu.performIdentifierAction(R.id.search, 0)
        driver.waitFor { shownViews(main).filterIsInstance<androidx.appcompat.widget.SearchView>().firstOrNull() }.setQuery("negotiation", true)
        driver.tap(main, "Closing the deal")
        val program = driver.screenOf<LearningProgramDetailsScreen>(main)
        assertEquals(22, (program.arguments as LearningProgramDetailsArgument).id)
        driver.shows(main, "Reading the buyer")
        assertTrue(driver.started.none { it.action == Intent.ACTION_VIEW })
    }

    // ---- pay attention

    @Test
    fun payAttentionListsTheItemsDueByTomorrowPageByPage() {
        val main = dashboard()
        // The widget counts the items its list shows
        driver.shows(main, "3 materials")
        driver.tap(main, "To pass by tomorrow")
        // The second page comes as the first is shown to its end
        listOf("Active listening", "First week", "Closing the deal").forEach { driver.shows(main, it) }
        assertEquals(2, server.calls.count { it == "GET learning-items/with-deadline" })
    }

    // ---- downloads

    @Test
    fun aDownloadedMaterialIsListedWithItsSizeAndDeleteAllRemovesIt() {
        val main = dashboard()
        // A program downloaded from its page
        driver.launch("https://learn.example.com/1/lm/2/learning_program/21")
        driver.tap(main, "Download, 24 B")
        answer(DialogInterface.BUTTON_POSITIVE)
        driver.waitFor { "GET learning/files/asking-questions.mp4".takeIf { it in server.calls } }
        main.onBackPressed()
        driver.openModule(main, "Library")
        driver.waitFor { shownViews(main).firstOrNull { it.id == R.id.download_view } }.performClick()
        driver.waitFor { "GET files/tour-mobile.zip".takeIf { it in server.calls } }
        driver.openModule(main, "Home")
        driver.shows(main, "Pay attention")
        openProfile(main)
        driver.tap(main, "Downloads")
        driver.screenOf<DownloadsAndroidScreen>(main)
        driver.shows(main, "Interactive store tour", driver.string("lp_downloaded_size_text").substringBefore("%s"), "Active listening\n24 B, SD")
        assertFalse("0%" in driver.visibleText(main))
        // The program's row opens the program
        driver.tap(main, "Active listening")
        assertEquals(21, (driver.screenOf<LearningProgramDetailsScreen>(main).arguments as LearningProgramDetailsArgument).id)
        main.onBackPressed()
        driver.screenOf<DownloadsAndroidScreen>(main)

        driver.tap(main, "Delete all")
        // The sheet asks with the size to free
        val sheet = driver.waitFor { driver.dialog() }.window!!.decorView
        var confirm: View = driver.waitFor { driver.shownViews(sheet).filterIsInstance<TextView>().firstOrNull { it.text.startsWith("Delete all (") } }
        while (!confirm.isClickable && confirm.parent is View) confirm = confirm.parent as View
        confirm.performClick()
        driver.shows(main, driver.string("profile_downloads_empty_text"))
    }

    // ---- the profile's downloads

    @Test
    fun theDownloadsPageSaysSoWhileNothingIsDownloaded() {
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "Downloads")
        driver.screenOf<DownloadsAndroidScreen>(main)
        driver.shows(main, driver.string("profile_downloads_empty_text"))
    }

    // ---- the profile's settings

    @Test
    fun settingsTurnVibrationOnAndSendNotificationsToTheSystemSettings() {
        // The vibration switch shows only while the system's haptic feedback is on
        Settings.System.putInt(app.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1)
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "Settings")
        driver.screenOf<ProfileSettingsScreen>(main)
        driver.shows(main, "Notifications")
        val store = BaseApp.getApplication().provide<KeyValueStore>()
        assertFalse(store.getBoolean("haptics"))

        driver.tap(main, driver.string("profile_settings_haptics_text"))
        assertTrue(store.getBoolean("haptics"))

        // Notifications are the system's to switch: a dialog leads to the app's page there
        val shadowApp = shadowOf(app)
        while (shadowApp.nextStartedActivity != null) Unit
        driver.tap(main, "Notifications")
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // (the dialog hands the tap on through the main looper: no driver step here, which would take the intent)
        val opened = com.elberex.testing.waitFor { shadowApp.nextStartedActivity }
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals(app.packageName, opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun fingerprintSignInTurnsOnAtOnceAndOffOnlyAfterConfirming() {
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "Settings")
        driver.screenOf<ProfileSettingsScreen>(main)
        val switch = driver.waitFor { shownViews(main).firstOrNull { it.id == R.id.use_biometric_btn } as? android.widget.CompoundButton }
        val storage = BaseApp.getApplication().provide<UserStorage>()
        val row = driver.string("profile_settings_biometric_text")
        // The offer after the sign-in was answered "not now"
        assertFalse(switch.isChecked)
        assertEquals(false, storage.userAccount.useBiometricAuth)

        // On at once, back to the account's default
        driver.tap(main, row)
        assertTrue(switch.isChecked)
        driver.waitFor { storage.userAccount.takeIf { it.useBiometricAuth == null } }
        assertNull(driver.dialog())

        // Off asks first: cancelled, it stays on
        driver.tap(main, row)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(switch.isChecked)
        assertNull(storage.userAccount.useBiometricAuth)

        driver.tap(main, row)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertFalse(switch.isChecked)
        driver.waitFor { storage.userAccount.useBiometricAuth?.takeIf { !it } }
    }

    // ---- about the user

    @Test
    fun aboutYouShowsTheUsersContacts() {
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "About you")
        driver.shows(main, "anna@example.org")
    }

    // ---- the password

    @Test
    fun passwordIsChangedAfterTheCurrentOneAndTheRuleIsShownAsItIsTyped() {
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "Settings")
        driver.screenOf<ProfileSettingsScreen>(main)
        driver.tap(main, "Password")
        fun field() = driver.waitFor { shownViews(main).filterIsInstance<android.widget.EditText>().lastOrNull() }
        field().setText("secret1")
        driver.tap(main, "Continue")
        driver.shows(main, "Change password")
        // The company's rule, checked as the new password is typed
        field().setText("abc")
        driver.shows(main, "At least 6 characters")
        field().setText("newpass77")
        driver.tap(main, "Save")
        driver.waitFor { server.auth.accounts.first { it.login == "anna" }.password.takeIf { it == "newpass77" } }
        assertTrue("POST profile/password/validate" in server.calls)
    }

    // ---- favorites

    @Test
    fun favoritesAreListedAndOneIsRemovedFromItsActions() {
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "Favorites")
        driver.screenOf<FavoriteMaterialsListScreen>(main)
        driver.shows(main, "Phone X setup")
        driver.shows(main, "Active listening")

        // The learning program's actions: remove it from favorites
        val row = driver.waitFor { driver.viewWithText(main.window.decorView, "Active listening") }
        var holder: View = row
        while (holder.parent !is RecyclerView) holder = holder.parent as View
        holder.findViewById<View>(R.id.favorite_actions).performClick()
        val sheet = driver.waitFor { driver.dialog() }
        var remove: View = driver.waitFor { driver.viewWithText(sheet.window!!.decorView, driver.string("common_remove_from_favorites_button")) }
        while (!remove.isClickable && remove.parent is View) remove = remove.parent as View
        remove.performClick()
        driver.shows(main, driver.string("common_removed_from_favorites_alert"))

        driver.waitFor { server.core.favorites[1]?.takeIf { it.size == 3 } }
        assertTrue(server.core.favorites[1]!!.none { it["entity_type"].asString == "learning_program" })
        driver.waitFor { driver.visibleText(main).takeIf { "Active listening" !in it && "Phone X setup" in it } }
    }

    // ---- a favorite added from its module

    @Test
    fun aProgramsStarInTheLearningListAddsItToFavorites() {
        val main = dashboard()
        driver.openModule(main, "Programs")
        val title = driver.waitFor { driver.viewWithText(main.window.decorView, "Closing the deal") }
        val card = generateSequence(title.parent as? View) { it.parent as? View }.first { it.findViewById<View>(R.id.favorite_card_container) != null }

        card.findViewById<View>(R.id.favorite_card_container).performClick()

        driver.waitFor { server.core.favorites[1]?.firstOrNull { it["entity_id"].asInt == 22 } }
        assertTrue(server.calls.toString(), "POST favorites/update" in server.calls)
    }

    @Test
    fun aFavoriteProgramOpensInItsOwnModule() {
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "Favorites")
        driver.screenOf<FavoriteMaterialsListScreen>(main)
        driver.tap(main, "Active listening")

        val program = driver.screenOf<LearningProgramDetailsScreen>(main)
        assertEquals(21, (program.arguments as LearningProgramDetailsArgument).id)
        assertEquals(2, main.currentModuleRouter!!.module.id)
        driver.waitFor { "POST learning-programs".takeIf { it in server.calls } }
        // Back leaves the program for the favorites it was opened from
        main.onBackPressed()
        driver.screenOf<FavoriteMaterialsListScreen>(main)
    }

    /** My favorites, from the profile. */
    private fun favorites(): MainActivity {
        val main = dashboard()
        openProfile(main)
        driver.tap(main, "Favorites")
        driver.screenOf<FavoriteMaterialsListScreen>(main)
        return main
    }

    @Test
    fun aFavoriteCategoryOpensItsMaterials() {
        val main = favorites()
        driver.tap(main, "Product guides")
        driver.shows(main, "Phones", "Phone X setup")
    }

    @Test
    fun aFavoriteCategoryOnHomeOpensItsMaterials() {
        val main = dashboard()
        driver.tap(main, "Product guides")
        driver.screenOf<MaterialsAndroidScreen>(main)
        driver.shows(main, "Phones", "Phone X setup")
        driver.waitFor { "POST infos/materials".takeIf { it in server.calls } }
    }

    @Test
    fun aFavoriteColleagueOpensTheirCard() {
        val main = favorites()
        driver.tap(main, "Anna Berg")
        driver.shows(main, "Berg Anna", "Place 6")
        assertTrue(server.calls.contains("GET myteam/employees/11/info"))
    }

    @Test
    fun offlineAFavoriteNotKeptOnTheDeviceStaysShut() {
        val main = dashboard()
        val before = server.calls.size
        openProfile(main)
        // The profile, drawn from the device, fetches the user and then the favorites as it shows:
        // wait for that, so that none of its calls comes after the clear below
        driver.waitFor { "GET favorites".takeIf { server.calls.lastIndexOf(it) >= before } }
        driver.tap(main, "Favorites")
        val favorites = driver.screenOf<FavoriteMaterialsListScreen>(main)
        driver.shows(main, "Active listening")

        // The connection drops: the learning program, not downloaded, is not opened
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        server.calls.clear()
        driver.tap(main, "Active listening")
        // The notice (a snackbar, still sliding in)
        val notice = driver.string("common_internet_connect_error_alert_text")
        driver.waitFor { allViews(main.window.decorView).firstOrNull { it is TextView && it.text?.toString() == notice } }
        assertTrue(main.currentModuleRouter?.currentScreen === favorites)
        assertTrue(server.calls.toString(), server.calls.isEmpty())
    }

    companion object {
        lateinit var server: StandInServer
        private lateinit var favoritesAtStart: Map<Int, List<com.google.gson.JsonObject>>

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = startStandIn()
            favoritesAtStart = server.core.favorites.mapValues { (_, items) -> items.map { it.deepCopy() } }
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }
}
