package com.elberex.authorization

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.elberex.ElberexApp
import com.elberex.authorization.screens.restore.input_code.InputCodeScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.module.ElberexModule
import com.elberex.core.services.auth.AuthStorage
import com.elberex.start.AppDriver
import com.elberex.start.startStandIn
import com.elberex.view.MainActivity
import com.google.gson.JsonParser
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
import server.StandInServer

/**
 * The sign-in flow's screens as the app joins them, started from the launcher on the backend
 * stand-in: the ways to sign in and SMS sign-in, self-registration, the lock after
 * wrong passwords, the sign-in help, password recovery from the sign-in help, the licence agreement accepted or
 * declined, completing the missing profile data after the sign-in and allowing
 * notifications as the last step after it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h2000dp-mdpi")
class AuthFlowScreensJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val driver = AppDriver(app, server.dataDir)

    @Before
    fun connected() {
        connectNetwork(app)
    }

    /** Each test changes an account (its password, licence, profile): the next one gets them as they were. */
    @After
    fun freshServer() {
        server.close()
        server = startStandIn()
    }

    private fun carl() = server.auth.accounts.first { it.login == "carl" }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    /** The view of that id on top (a screen opened over another is drawn after it). */
    private fun shown(activity: Activity, name: String): View? =
        driver.shownViews(activity.window.decorView).lastOrNull { it.id == id(name) }

    private fun waitForView(name: String): View = driver.waitFor { driver.top()?.let { shown(it, name) } }

    private fun waitForText(text: String): Activity =
        driver.waitFor { driver.top()?.takeIf { driver.visibleText(it).contains(text) } }

    /** The shown input whose hint is [hint]. */
    private fun waitForInput(hint: String): EditText = driver.waitFor {
        driver.top()?.let { top -> driver.shownViews(top.window.decorView).filterIsInstance<EditText>().lastOrNull { it.hint?.toString() == hint } }
    }

    /** Taps [view] as a finger does: the view or the row around it that takes the tap. */
    private fun tap(view: View) {
        val target = generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }
        assertTrue("${driver.visibleText(driver.top()!!)}\n: tapped a disabled view", target.isEnabled)
        target.performClick()
    }

    private fun tapText(text: String) = tap(driver.viewWithText(waitForText(text).window.decorView, text)!!)

    /** Signs in on the sign-in form as [login]. */
    private fun signIn(login: Pair<String, String>) {
        driver.launch()
        driver.waitFor { driver.top()?.takeIf { driver.signIn(it, login) } }
    }

    /** Answers the offers after the sign-in "not now" until the main screen opens. */
    private fun toTheMainScreen(): MainActivity = driver.waitFor(40) {
        driver.top()?.let { driver.passOffer(it) }
        driver.top() as? MainActivity
    }

    // ---- password recovery

    @Test
    fun forgottenPasswordIsRestoredFromTheSignInHelpByTheCodeSentAndANewPasswordKeepingTheRules() {
        driver.launch()
        val help = driver.waitFor { driver.top()?.let { top -> driver.shownViews(top.window.decorView).firstOrNull { it.id == id("login_help") && it.hasOnClickListeners() } } }
        assertEquals("the sign-in help shows once", 1, driver.shownViews(driver.top()!!.window.decorView).count { it.id == id("login_help") })
        tap(help)
        tapText(driver.string("auth_recover_pass_button"))

        // An unknown login is refused, and the page says so.
        waitForInput(driver.string("auth_default_login_placeholder")).setText("nobody")
        tap(waitForView("send_button"))
        waitForText(driver.string("common_user_not_found_3002_error"))
        // The e-mail the code goes to.
        waitForInput(driver.string("auth_default_login_placeholder")).setText("anna@example.org")
        tap(waitForView("send_button"))
        waitForText(app.getString(com.elberex.R.string.auth_recover_pass_code_send_to_hint_text, "anna@example.org"))
        assertEquals(listOf("anna@example.org"), server.auth.recoveryRequests)
        // A new code can be asked for once the server's time is over.
        assertTrue(driver.visibleText(driver.top()!!).contains(driver.string("auth_restore_password_text_email_time_text").substringBefore("%")))

        // The code is checked as soon as it is typed in full: a wrong one keeps the user there to
        // type it again, each counted towards the screen's limit of three; the right one leads to
        // the new password.
        val code = waitForInput(driver.string("auth_info_email_code_placeholder_text"))
        val screen = driver.waitFor {
            ((BaseApp.getApplication().moduleManager.router.currentItem as ElberexModule<*, *>).router as AuthRouter).currentScreen as? InputCodeScreen
        }
        for (wrong in 1..3) {
            code.setText("000$wrong")
            driver.waitFor { screen.invalidCodeCount.takeIf { it == wrong } }
        }
        val newPassword = driver.string("auth_recover_new_pass_title_text")
        assertTrue(driver.shownViews(driver.top()!!.window.decorView).none { it is EditText && it.hint?.toString() == newPassword })
        code.setText("5678")
        val password = waitForInput(newPassword)
        // A password breaking the company's rule is refused and the rule is shown.
        password.setText("abc")
        waitForText("At least 6 characters")
        tap(waitForView("send_button"))
        driver.waitFor { server.calls.lastOrNull { it == "POST auth/recovery/password" } }
        assertEquals("secret1", server.auth.accounts.first { it.login == "anna" }.password)

        password.setText("brand-new")
        tap(waitForView("send_button"))
        val done = driver.waitFor { driver.dialog() as? AlertDialog }
        assertEquals("brand-new", server.auth.accounts.first { it.login == "anna" }.password)
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Back on the sign-in form, where the new password signs in.
        driver.waitFor { driver.top()?.takeIf { driver.signIn(it, "anna" to "brand-new") } }
        toTheMainScreen()
    }

    // ---- the company's ways to sign in, SMS sign-in

    @Test
    fun signInWaysAreListedAndBySmsTheCodeSentToThePhoneSignsIn() {
        // The code sent to the phone, typed in full, signs in; a wrong one is told.
        val code = smsCodeField()
        assertEquals(listOf("+15550001"), server.auth.smsRequests)
        code.setText("9999")
        waitForText("The code is not correct")
        code.setText("")
        code.setText("1234")
        toTheMainScreen()
        assertEquals("POST auth/sms/login", server.calls.last { it.startsWith("POST auth") })
    }

    @Test
    fun anSmsCodeTypedDigitByDigitSignsInOnce() {
        val code = smsCodeField()
        "1234".forEach { code.append(it.toString()) }
        toTheMainScreen()
        assertEquals(1, server.calls.count { it == "POST auth/sms/login" })
    }

    /** The company's SMS way added, the sign-in ways listed, a code asked for +15550001: its field. */
    private fun smsCodeField(): EditText {
        server.core.companies.getValue(1).getAsJsonObject("settings").getAsJsonArray("auth_types")
            .add(JsonParser.parseString("""{"type": "sms", "name": "By SMS"}"""))
        driver.launch()
        waitForText("Login and password")
        tapText("By SMS")
        waitForInput("Phone number").setText("+15550001")
        tapText("Get code")
        waitForText("New code in")
        return driver.waitFor { driver.top()?.let { top -> driver.shownViews(top.window.decorView).filterIsInstance<EditText>().singleOrNull() } }
    }

    // ---- too many wrong passwords

    @Test
    fun aThirdWrongPasswordLocksTheSignInForTheTimeTheServerGives() {
        driver.launch()
        for (attempt in 1..3) {
            driver.waitFor { driver.top()?.takeIf { driver.signIn(it, "anna" to "nope") } }
            driver.waitFor { server.calls.count { it == "POST auth/login" }.takeIf { it == attempt } }
        }
        waitForText("Try again in 1:00")
        waitForText(driver.string("auth_login_locked_back_button"))
    }

    // ---- self-registration

    @Test
    fun selfRegistrationRefusesATakenLoginThenSignsTheNewUserInWhoSetsAPassword() {
        driver.launch()
        tapText(driver.string("auth_default_registration_title"))
        val login = driver.waitFor { driver.top()?.let { top -> driver.shownViews(top.window.decorView).filterIsInstance<EditText>().singleOrNull() } }

        // A login someone has is refused with the server's reason.
        login.setText("anna")
        tapText(driver.string("auth_register_button"))
        waitForText(driver.string("auth_login_in_use_error"))

        login.setText("newbie")
        tapText(driver.string("auth_register_button"))
        tap(shown(waitForText("terms of use"), "agree")!!)
        // The new user sets a password, then the app opens on the company's modules.
        waitForInput("New password").setText("newbie-pass")
        tap(waitForView("send_btn"))
        driver.shows(toTheMainScreen(), "Pay attention")
        assertEquals("newbie-pass", server.auth.accounts.first { it.login == "newbie" }.password)
    }

    // ---- the sign-in help

    @Test
    fun signInHelpHandsTheUserOnToTheCompanysSupport() {
        driver.launch()
        tap(driver.waitFor { driver.top()?.let { shown(it, "login_help") } })
        fun opened(check: (android.content.Intent) -> Boolean) = driver.waitFor {
            driver.started.lastOrNull { check(it) || it.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)?.let(check) == true }
        }
        tapText("+10000000000")
        opened { it.action == android.content.Intent.ACTION_DIAL && it.dataString == "tel:+10000000000" }
        tapText("E-mail support")
        opened { it.action == android.content.Intent.ACTION_SENDTO }
        tapText("FAQ")
        opened { it.dataString == "https://example.org/faq" }
        tapText("Support on Telegram")
        opened { it.dataString == "tg://resolve?domain=northwind_support" }
        // Its bar's close icon shows and goes back to the sign-in form.
        driver.tapBarIcon(driver.top()!!)
        driver.waitFor { driver.top()?.let { shown(it, "login_help") } }
    }

    // ---- allowing notifications, the last step after the sign-in

    @Test
    fun notificationsNotAllowedYetAreAskedForAfterTheSignInAndLaterGoesOnToTheApp() {
        signIn("anna" to "secret1")
        // The fingerprint offer comes first on this device.
        tapText(driver.string("auth_biometric_skip_button"))
        waitForView("allow_btn")
        val permissionScreen = driver.top()!!
        tap(waitForView("cancel_btn"))
        toTheMainScreen()
        assertNull(shadowOf(permissionScreen).lastRequestedPermission)
    }

    // ---- the licence agreement

    @Test
    fun licenceIsShownAfterTheSignInAndAcceptedOnTheServer() {
        signIn("carl" to "secret3")
        val licence = waitForText("terms of use")
        tap(shown(licence, "agree")!!)
        // Accepted there: the sign-in goes on with the profile data the user has yet to give.
        waitForView("send_btn")
        assertTrue(carl().licenseAccepted)
    }

    @Test
    fun licenceDeclinedSignsOutBackToTheSignInForm() {
        signIn("carl" to "secret3")
        waitForText("terms of use").onBackPressed()
        driver.waitFor { driver.top()?.takeIf { shown(it, "login") != null && shown(it, "agree") == null } }
        assertTrue(BaseApp.getApplication().provide<AuthStorage>().accessToken.isNullOrEmpty())
        assertFalse(carl().licenseAccepted)
    }

    // ---- the profile data missing after the sign-in

    @Test
    fun missingProfileDataIsGivenStepByStepAfterTheSignInThenTheAppOpens() {
        signIn("carl" to "secret3")
        tap(shown(waitForText("terms of use"), "agree")!!)

        // The e-mail, confirmed by the code sent to it.
        waitForInput(driver.string("auth_info_email_screen_title_text")).setText("carl.new@example.org")
        tap(waitForView("send_btn"))
        waitForInput(driver.string("auth_info_email_code_placeholder_text")).setText("4321")

        // The form: the office picked from its list, the position typed in.
        tap(waitForInput("Office"))
        tapText("Paris")
        driver.waitFor { waitForInput("Office").text?.toString()?.takeIf { it == "Paris" } }
        waitForInput("Position").setText("Engineer")
        tap(waitForView("send_btn"))

        // The group: North (it has groups under it), then the group under it.
        tapText("... / North")
        tapText("North-East")
        tap(waitForView("submit"))

        toTheMainScreen()
        assertEquals("carl.new@example.org", carl().email)
        assertEquals(mapOf(11 to "Engineer", 12 to "Paris"), server.auth.answers[3])
        assertEquals(mapOf(100 to 103), server.auth.chosenGroups[3])
    }

    @Test
    fun emailConfirmationSkippedAfterTheWarningGoesOnToTheForm() {
        signIn("carl" to "secret3")
        tap(shown(waitForText("terms of use"), "agree")!!)

        tapText(driver.string("auth_info_email_skip_button"))
        val warning = driver.waitFor { driver.dialog() as? AlertDialog }
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForInput("Position")
        assertEquals("carl@example.org", carl().email)
        assertTrue(server.calls.none { it.startsWith("POST auth/verification/email") })
    }

    companion object {
        lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = startStandIn()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }
}
