/*
 * Runs the info page on coroutines confined to the main dispatcher, all children of one Job.
 * `viewCreated` starts the load, and `destroy` cancels the Job. Click handlers either act on a
 * row's own value or go back to the interactor's stored profile.
 */
package com.elberex.profile.screens.info

import android.content.Intent
import android.net.Uri
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.screens.BaseRouter
import com.elberex.core.showMessage
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The info page of the profile: loads the user's personal data; a phone row calls, an e-mail row
 * writes, an empty contact says it is not set, a group row shows its path in the hierarchy.
 */
class InfoPresenter @Inject constructor() :
    Presenter<BaseRouter, InfoAndroidView, InfoInteractor, ScreenArguments>(), CoroutineScope {

    /**
     * Parent of every launched load; cancelling it in `destroy` stops a pending load from reaching
     * the view.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    fun load() {
        launch {
            try {
                view.setItems(interactor.getProfileWidgets())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Any other failure, including a server CodeException, ends up as an error
                // message; the list keeps what it had.
                view.showMessage(CommonMessage.error(e))
            }
        }
    }

    fun onPhoneClick() {
        // Uses the stored profile's phone, not the row's text; nothing happens before a successful
        // load.
        interactor.profile?.phone?.let { call(it) }
    }

    fun onEmailClick() {
        interactor.profile?.email?.let { write(it) }
    }

    fun onEmptyPhoneClick() {
        view.showNotSet()
    }

    fun onEmptyEmailClick() {
        view.showNotSet()
    }

    fun onChiefEmailClick(email: String) {
        write(email)
    }

    fun onChiefPhoneClick(phone: String) {
        call(phone)
    }

    fun onGroupClick(groupId: Int?) {
        // An unknown id, or no loaded profile, shows nothing.
        interactor.getGroupPath(groupId)?.let { view.showGroupPath(it) }
    }

    /**
     * ACTION_DIAL only fills in the dialer; the user still places the call.
     */
    private fun call(phone: String) = view.open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))

    /**
     * ACTION_SENDTO with a mailto: URI targets e-mail apps only.
     */
    private fun write(email: String) = view.open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))

    override fun destroy() {
        super.destroy()
        // Cancelled after the base teardown, which cancels every load still running.
        job.cancel()
    }
}
