package com.elberex.authorization

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.elberex.authorization.data.requests.LoginError
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.edit_password.EditPasswordInteractor
import com.elberex.authorization.screens.login.login_pass.LoginPassInteractor
import com.elberex.authorization.screens.login.login_sms.phone_screen.PhoneLoginInteractor
import com.elberex.authorization.screens.login.login_sms.sms_screen.SmsLoginInteractor
import com.elberex.authorization.screens.registration_screen.RegistrationInteractor
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownRepository
import com.elberex.authorization.screens.verification.info.group.SelectVerificationGroupViewModel
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.authorization.usecase.AcceptLicenseUseCase
import com.elberex.authorization.usecase.GetCodeUseCase
import com.elberex.authorization.usecase.GetFormDropDownFieldsUseCase
import com.elberex.authorization.usecase.GetFormFieldsUseCase
import com.elberex.authorization.usecase.GetLicenseDataUseCase
import com.elberex.authorization.usecase.GetRestorePasswordCodeUseCase
import com.elberex.authorization.usecase.SendCodeUseCase
import com.elberex.authorization.usecase.SendFormUseCase
import com.elberex.authorization.usecase.VerifyCodeUseCase
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.services.CodeException
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.LicenseStorage
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.AuthArea

/**
 * The sign-in jobs against the backend stand-in: login and password with the lock after too many
 * wrong ones (B4, B9), SMS sign-in (B5), self-registration (B7), password recovery (B8), the
 * licence (B10), completing the profile after sign-in (B11: e-mail by code, the form with its
 * dropdowns, groups) and the saved portals of the united build (B2).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AuthJobsTest {

    companion object {
        init {
            StandInApp.extraContainers += { AuthTestBindings(it) }
            TestKeyStoreProvider.install()
        }
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    @Before
    fun setUp() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The bindings go in before the first test's app is made only from the second test on.
        app.assembly.addDependencyContainer(AuthTestBindings(app))
        // The shell's FeatureModules makes the auth feature on start; it registers the feature's providers.
        AuthFeatureHolder.get(AuthTestBindings.dependencies)
        AuthTestBindings.dependencies.getConfigurationRepository()
    }

    private fun login(login: String, password: String): LoginRequestBean {
        val latch = CountDownLatch(1)
        var result: LoginRequestBean? = null
        var error: Throwable? = null
        LoginPassInteractor().loginPasswordRequest(login, password, object : EmitListener<LoginRequestBean> {
            override fun onStart() = Unit
            override fun onSuccess(items: LoginRequestBean, source: Source) { result = items }
            override fun onError(e: Throwable) { error = e }
            override fun onCompleted() = latch.countDown()
        })
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        error?.let { throw it }
        return result!!
    }

    private fun signInAs(login: String, password: String) = runBlocking {
        val bean = login(login, password)
        LoginPassInteractor().saveLoginBean(bean.success, "login")
    }

    private fun expectCode(code: Int, block: suspend () -> Unit) = runBlocking {
        try {
            block()
            fail("expected error $code")
        } catch (e: CodeException) {
            assertEquals(code, e.code)
        }
    }

    @Test
    fun loginWithPasswordKeepsTheSessionAndTheAccount() = runBlocking {
        val bean = login("Anna", "secret1")
        assertFalse(bean.isError)
        LoginPassInteractor().saveLoginBean(bean.success, "login")

        val tokens = app.provide<AuthStorage>()
        assertEquals(1, server.sessions.user(tokens.accessToken))
        assertEquals("anna", app.provide<KeyValueStore>().getString("SP_PREVIOUS_LOGIN", null))
        assertEquals(1, app.provide<KeyValueStore>().getInt("SP_PREVIOUS_ID", -1))
        assertEquals("POST auth/login", server.calls.last())
    }

    @Test
    fun tooManyWrongPasswordsLockTheAccountForTheTimeTheServerGives() {
        assertEquals(AuthArea.WRONG_CREDENTIALS, login("anna", "nope").error.code)
        assertEquals(AuthArea.WRONG_CREDENTIALS, login("anna", "nope").error.code)
        val locked = login("anna", "nope")
        assertEquals(AuthArea.ACCOUNT_LOCKED, locked.error.code)
        // The lock's time is read from the error's log (what the lock screen counts down).
        val expiresIn = (locked.error.log as LoginError).expiresIn
        assertTrue(expiresIn in 59..60)
        // Locked: even the right password is refused until the time is over.
        assertEquals(AuthArea.ACCOUNT_LOCKED, login("anna", "secret1").error.code)
        server.auth.now = { System.currentTimeMillis() / 1000 + 61 }
        assertFalse(login("anna", "secret1").isError)
    }

    @Test
    fun smsLoginSendsACodeAndSignsInWithIt() = runBlocking {
        assertEquals(30, PhoneLoginInteractor().requestCode("+15550001").resendTime)
        assertEquals(listOf("+15550001"), server.auth.smsRequests)

        val sms = SmsLoginInteractor()
        assertEquals(AuthArea.WRONG_CODE, sms.sendLoginSmsCode("+15550001", "0000").error.code)
        val bean = sms.sendLoginSmsCode("+15550001", "1234")
        assertEquals("anna", bean.success.profile.login)
    }

    @Test
    fun selfRegistrationSignsInANewUserWhoMustSetAPassword() = runBlocking {
        val interactor = RegistrationInteractor()
        val bean = interactor.registrationRequest("newbie@example.org")
        assertFalse(bean.isError)
        assertEquals(listOf(ProfileBean.FIELD_PASSWORD), bean.success.profile.needVerify?.userFields)
        interactor.saveLoginBean(bean.success)
        assertEquals("newbie@example.org", app.provide<KeyValueStore>().getString("SP_PREVIOUS_LOGIN", null))

        // The same login can't register twice.
        assertEquals(AuthArea.ALREADY_EXISTS, interactor.registrationRequest("newbie@example.org").error.code)
    }

    @Test
    fun forgottenPasswordIsRestoredByCodeAndANewPassword() = runBlocking {
        app.provide<GetRestorePasswordCodeUseCase>().execute(GetRestorePasswordCodeUseCase.Argument("login", "login", "anna"))
        assertEquals(listOf("anna"), server.auth.recoveryRequests)

        val verify = app.provide<VerifyCodeUseCase>()
        expectCode(AuthArea.RECOVERY_CODE_INCORRECT) { verify.execute(VerifyCodeUseCase.Argument("login", "login", "anna", "0000")) }
        verify.execute(VerifyCodeUseCase.Argument("login", "login", "anna", "5678"))

        val edit = app.provide<EditPasswordInteractor>()
        assertEquals(AuthArea.PASSWORD_RULES, edit.saveRecoveryPassword("login", "login", "anna", "5678", "abc").error.code)
        assertFalse(edit.saveRecoveryPassword("login", "login", "anna", "5678", "brand-new").isError)
        assertFalse(login("anna", "brand-new").isError)
    }

    @Test
    fun licenceIsReadAndAccepted() = runBlocking {
        signInAs("carl", "secret3")
        assertTrue(app.provide<GetLicenseDataUseCase>().execute(GetLicenseDataUseCase.Argument()).license.contains("terms of use"))
        app.provide<AcceptLicenseUseCase>().execute(AcceptLicenseUseCase.Argument())
        assertTrue(server.auth.accounts.first { it.login == "carl" }.licenseAccepted)
        assertTrue(app.provide<LicenseStorage>().isLicenseAccepted)
    }

    @Test
    fun emailIsConfirmedByTheCodeSentToIt() = runBlocking {
        signInAs("carl", "secret3")
        val sent = app.provide<GetCodeUseCase>().execute(GetCodeUseCase.Arguments("email", "carl.new@example.org")).data
        assertEquals(30, sent.resendTime)

        val send = app.provide<SendCodeUseCase>()
        expectCode(AuthArea.WRONG_CODE) { send.execute(SendCodeUseCase.Arguments("email", "0000")) }
        send.execute(SendCodeUseCase.Arguments("email", "4321"))
        assertEquals("carl.new@example.org", server.auth.accounts.first { it.login == "carl" }.email)
    }

    @Test
    fun profileFormIsFilledWithDropDownAnswersAndMissingOnesAreMarked() = runBlocking {
        signInAs("carl", "secret3")
        val rows = app.provide<GetFormFieldsUseCase>().execute(Unit).data
        assertEquals(listOf("About you", "Position", "Office"), rows.map { it.description })
        val office = rows.first { it.categoryId == 12 }
        assertEquals("dropdown", office.inputType)

        // Nothing typed yet: the server names the missing answers and they are marked.
        val sendForm = app.provide<SendFormUseCase>()
        var result = sendForm.sendResponse(rows)
        assertFalse(result.isAccepted)
        assertEquals(listOf(11, 12), result.data.filter { it.hasError }.map { it.categoryId })

        // The office is picked on the dropdown screen (found by a search), the position typed in.
        val answers = app.provide<GetFormDropDownFieldsUseCase>().execute(GetFormDropDownFieldsUseCase.Arguments(12, 1, "par"))
        assertEquals(listOf("Paris"), answers.data.map { it.title })
        val selection = app.provide<FormDropDownRepository>()
        selection.add(12, answers.data.single().title)
        selection.fetch().forEach { (id, values) -> rows.first { it.categoryId == id }.setInput(values.first()) }
        rows.first { it.categoryId == 11 }.input = "Engineer"

        result = sendForm.sendResponse(rows)
        assertTrue("rejected: " + result.data.filter { it.hasError }.map { it.categoryId to it.input }, result.isAccepted)
        assertEquals(mapOf(11 to "Engineer", 12 to "Paris"), server.auth.answers[3])
    }

    @Test
    fun groupIsChosenUnderItsRootGroupAndTheStepIsDone() {
        signInAs("carl", "secret3")
        val storage = app.provide<UserVerificationStorage>()
        storage.set(listOf(ProfileBean.FIELD_GROUPS))
        storage.setGroupsIdsForVerification(listOf(100))

        val viewModel = app.provide<SelectVerificationGroupViewModel>()
        viewModel.request(100, 100, null, 1)
        var state = awaitState(viewModel)
        assertEquals(listOf("North", "South"), state.items.map { it.name })

        // North has groups under it: choosing it opens them.
        viewModel.onSelectItem(state.items.first())
        state = awaitState(viewModel)
        assertEquals(listOf("North-East"), state.items.map { it.name })
        viewModel.onSelectItem(state.items.single())
        viewModel.onSubmitClick(100)
        repeat(100) { if (storage.groupsIdsForVerification.isNotEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf(100 to 103), server.auth.chosenGroups[3])
        assertTrue(storage.groupsIdsForVerification.isEmpty())
        assertFalse(storage.screens.contains(ProfileBean.FIELD_GROUPS))

        // A search finds groups by name anywhere under the root, with their path.
        viewModel.request(100, 100, "east", 1)
        state = awaitState(viewModel)
        assertEquals("Regions / North", state.items.single().path)
    }

    private fun awaitState(viewModel: SelectVerificationGroupViewModel): SelectVerificationGroupViewModel.Result.Success {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            when (val state = viewModel.stateFlow.value) {
                is SelectVerificationGroupViewModel.Result.Success -> return state
                is SelectVerificationGroupViewModel.Result.Error -> throw state.throwable
                else -> Thread.sleep(20)
            }
        }
        throw AssertionError("no answer")
    }

    @Test
    fun savedPortalsAreFoundByTheirDomain() = runBlocking {
        val domains = app.provide<DomainRepository>()
        assertNull(app.provide<ConfigurationRepository>().findDomainByName("https://northwind.example.org/login"))
        val id = domains.add("https://northwind.example.org/")
        assertEquals(1, id)
        assertEquals(id, app.provide<ConfigurationRepository>().findDomainByName("northwind.example.org")?.id)
        domains.remove(id)
        assertTrue(domains.getList().isEmpty())
    }
}
