package com.elberex.authorization

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.auth.AuthStorage
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import com.google.gson.JsonParser
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start and the sign-in through the app from its launcher: the settings error and its retry,
 * login and password, corporate sign-in, the fingerprint offer, the interface
 * language chosen on the sign-in form and the data drop when another user signs in.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class AuthLoginScreensTest : WholeAppTest() {

    private val authTypes get() = server.core.companies.getValue(1).getAsJsonObject("settings").getAsJsonArray("auth_types")

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun waitForText(text: String): Activity =
        driver.waitFor { driver.top()?.takeIf { driver.visibleText(it).contains(text) } }

    /** Taps [view] as a finger does: the view or the row around it that takes the tap. */
    private fun tap(view: View) = generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    private fun tapText(text: String) = tap(driver.viewWithText(waitForText(text).window.decorView, text)!!)

    private fun toTheMainScreen(): MainActivity = driver.waitFor(40) {
        driver.top()?.let { driver.passOffer(it) }
        driver.top() as? MainActivity
    }

    private fun <T : View> all(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it), type) } } ?: emptyList())

    // ---- the settings error at the start and its retry

    @Test
    fun aSettingsErrorAtTheStartIsToldAndItsRetryOpensTheApp() {
        // Anna signed in earlier on this device; the app is opened from the launcher.
        BaseApp.getApplication().provide<AuthStorage>().apply { accessToken = "access-anna"; refreshToken = "refresh-anna" }
        server.auth.settingsOutages = 1
        driver.launch()
        val error = driver.waitFor { driver.dialog() as? AlertDialog }
        assertEquals(driver.string("common_internet_connect_error_alert_text"), error.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The retry loads the settings, and the app opens (after the content language is asked for) with the user's data.
        toTheMainScreen()
        val calls = server.calls.toList()
        assertEquals(2, calls.count { it == "POST settings" })
        assertTrue(calls.toString(), calls.lastIndexOf("GET user/profile") > calls.lastIndexOf("POST settings"))
    }

    // ---- login and password

    @Test
    fun loginAndPasswordSignInKeepsTheSessionAndAnEmptyLoginOrAWrongPasswordIsTold() {
        driver.launch()
        driver.waitFor { driver.top()?.takeIf { driver.signIn(it, "" to "secret1") } }
        waitForText(driver.string("auth_empty_login_error"))
        assertTrue(server.calls.none { it == "POST auth/login" })
        driver.waitFor { driver.top()?.takeIf { driver.signIn(it, "anna" to "nope") } }
        waitForText("Wrong login or password")

        driver.waitFor { driver.top()?.takeIf { driver.signIn(it, "Anna" to "secret1") } }
        toTheMainScreen()
        val store = BaseApp.getApplication().provide<KeyValueStore>()
        assertEquals(1, server.sessions.user(BaseApp.getApplication().provide<AuthStorage>().accessToken))
        assertEquals("anna" to 1, store.getString("SP_PREVIOUS_LOGIN", null) to store.getInt("SP_PREVIOUS_ID", -1))
    }

    @Test
    fun theSignInFormsPasswordFieldIsHinted() {
        driver.launch()
        waitForText("[${driver.string("auth_password_hint")}]")
    }

    // ---- corporate sign-in

    @Test
    fun corporateSignInOpensTheServicesPageAndSignsInWithTheCodeItRedirectsWith() {
        authTypes.add(JsonParser.parseString("""{"type": "integration", "name": "Corporate account",
            "services": [{"type": "oauth2", "button_label": "Sign in with SSO", "params": {"id": 7}}]}"""))
        driver.launch()
        tapText("Corporate account")
        // The page (this host draws no web page): it is loaded, then redirects back to the app with its code.
        val page = driver.waitFor { driver.top()?.let { all(it.window.decorView, WebView::class.java).firstOrNull() } }
        val url = driver.waitFor { shadowOf(page).lastLoadedUrl }
        assertTrue(url, url.startsWith("https://sso.example.org/authorize?"))
        val redirect = URLDecoder.decode(url.substringAfter("redirect_uri=").substringBefore('&'), "UTF-8")
        @Suppress("DEPRECATION")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "$redirect?code=sso-anna&state=7")
        toTheMainScreen()
        assertEquals(1, server.sessions.user(BaseApp.getApplication().provide<AuthStorage>().accessToken))
        assertEquals("POST auth/oauth2", server.calls.last { it.startsWith("POST auth") })
    }

    @Test
    fun aCorporateWayWithoutAServiceLeavesTheUserOnTheSignInWays() {
        authTypes.add(JsonParser.parseString("""{"type": "integration", "name": "Corporate account", "services": []}"""))
        driver.launch()
        tapText("Corporate account")
        repeat(30) { driver.step() }
        waitForText("Corporate account")
        assertTrue(server.calls.none { it.startsWith("POST auth") })
    }

    // ---- the fingerprint offer

    @Test
    fun fingerprintSignInIsOfferedAfterThePasswordAndNotNowIsKept() {
        driver.launch()
        driver.waitFor { driver.top()?.takeIf { driver.signIn(it) } }
        waitForText(driver.string("auth_biometric_offer_text"))
        assertTrue(driver.visibleText(driver.top()!!).contains(driver.string("auth_biometric_enable_button")))
        tapText(driver.string("auth_biometric_skip_button"))
        toTheMainScreen()
        assertEquals(false, BaseApp.getApplication().provide<UserStorage>().userAccount.useBiometricAuth)
    }

    // ---- the interface language from the sign-in form

    @Test
    fun interfaceLanguageChosenOnTheSignInFormIsApplied() {
        val default = java.util.Locale.getDefault()
        try {
            driver.launch()
            val form = driver.waitFor { driver.top()?.takeIf { top -> driver.shownViews(top.window.decorView).any { it.id == id("language_text") } } }
            // The button shows the flag of the language in use.
            val button = driver.shownViews(form.window.decorView).first { it.id == id("language_text") } as android.widget.TextView
            assertEquals("🇺🇸", button.text.toString())
            tap(button)
            val sheet = driver.waitFor { driver.dialog()?.window?.decorView?.takeIf { driver.viewWithText(it, "Русский (Россия)") != null } }
            tap(driver.viewWithText(sheet, "Русский (Россия)")!!)
            tap(sheet.findViewById(id("dialog_confirm")))
            // Stored for the interface and the content, and the app's resources take it.
            val locales = BaseApp.getApplication().provide<LocaleRepository>()
            // The resources take it after the choice is stored: wait for both.
            driver.waitFor { (locales.interfaceLocale?.id to app.resources.configuration.locales[0].language).takeIf { it == "ru" to "ru" } }
            assertEquals("ru", locales.contentLocale?.id)
            // The restarted activity draws the form anew, in Russian.
            waitForText("Вход на учебный портал")
        } finally {
            java.util.Locale.setDefault(default)
        }
    }

    // ---- another user signing in drops the previous user's data

    @Test
    fun anotherUserSigningInDropsThePreviousUsersDataOnlyOnce() {
        // Anna was the last to sign in on this device.
        BaseApp.getApplication().provide<KeyValueStore>().apply { setString("SP_PREVIOUS_LOGIN", "anna"); setInt("SP_PREVIOUS_ID", 1) }
        val drops = mutableListOf<AppEvent>()
        BaseApp.getApplication().appEventBus.addListener(AppEventListener { if (it is CoreEvents.DataDrop) drops += it })
        driver.launch()
        driver.waitFor { driver.top()?.takeIf { driver.signIn(it, "carl" to "secret3") } }
        // Carl declines the licence, back to the form, and signs in again: his own data stays.
        waitForText("terms of use").onBackPressed()
        assertEquals(1, drops.size)
        driver.waitFor { driver.top()?.takeIf { driver.signIn(it, "carl" to "secret3") } }
        waitForText("terms of use")
        driver.step(500)
        assertEquals(1, drops.size)
    }
}
