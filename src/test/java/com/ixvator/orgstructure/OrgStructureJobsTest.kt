package com.ixvator.orgstructure

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.core.services.CopyService
import com.elberex.feature_api.FeatureDependencies
import com.elberex.testing.StandInApp
import com.elberex.testing.signInAsAnna
import com.ixvator.orgstructure.data.OrgStructureRepository
import com.ixvator.orgstructure.deeplink.OrgStructureParser
import com.ixvator.orgstructure.ui.user_details.OrgStructureUserDetailsViewModel
import com.elberex.core.parser.Deeplink
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The company directory against the backend stand-in: the users found by a search (P1), a user's
 * card with the group path and chief, and calling or copying a contact (P2).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class OrgStructureJobsTest {

    private val app get() = BaseApp.getApplication()

    @Before
    fun signIn() {
        signInAsAnna(app)
        OrgStructureFeatureHolder.get(object : FeatureDependencies {})
    }

    private fun userState(id: Int): OrgStructureUserDetailsViewModel.UserState = runBlocking {
        val viewModel = app.provide<OrgStructureUserDetailsViewModel>()
        val state = async(start = CoroutineStart.UNDISPATCHED) { viewModel.getUserStateFlow(id).first() }
        viewModel.requestUser()
        withTimeout(10_000) {
            while (!state.isCompleted) {
                shadowOf(Looper.getMainLooper()).idle()
                delay(10)
            }
        }
        state.await()
    }

    @Test
    fun directoryListsAndSearchesTheUsers() = runBlocking {
        val repository = app.provide<OrgStructureRepository>()
        val all = repository.getUsers("").first().page.items.single()
        assertEquals(4, all.count)
        assertEquals(listOf("Anna Smirnova", "Boris Ivanov", "Clara Orlova", "Denis Kuznetsov"), all.items.map { it.name })
        // An empty phone or e-mail is no contact
        assertNull(all.items.first { it.id == 3 }.phone)

        val found = repository.getUsers("IVAN").first().page.items.single()
        assertEquals(listOf(2), found.items.map { it.id })
        assertEquals(1, found.count)
    }

    @Test
    fun cardShowsContactsGroupPathAndChief() {
        val user = userState(1).user!!
        assertEquals("Anna Smirnova", user.name)
        assertEquals("+7 900 111-22-33", user.phone)
        assertEquals("Boris Ivanov", user.chief!!.name)
        val path = user.groups.single()
        assertEquals(listOf("Company", "Sales", "Retail sales"), path.flatten().map { it.name })
        assertEquals("Retail sales", path.findLast().name)
    }

    @Test
    fun anUnknownUserShowsNothingAndNoError() {
        val state = userState(99)
        assertNull(state.user)
        assertNull(state.error)
    }

    @Test
    fun contactIsCalledOrCopied() {
        val phone = userState(1).user!!.phone!!
        PhoneCallAppLauncher().start(phone)
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+79001112233", call.data.toString())

        CopyService.copy(app, "anna@example.com")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("anna@example.com", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun profileLinkOpensTheUsersCard() {
        val data = OrgStructureParser().parse(Deeplink("https://learn.example.com/users/3"))
        assertEquals(3, data.userId)
        assertTrue(OrgStructureParser().parse(Deeplink("https://learn.example.com")).userId == null)
    }
}
