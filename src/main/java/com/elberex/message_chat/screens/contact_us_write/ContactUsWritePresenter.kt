/*
 * Runs the write-to-support screen: it restores a saved draft when shown, checks and sends the
 * feedback, and saves the draft when the screen hides. The view reports clicks and field texts
 * here. Sending goes through ContactUsWriteInteractor on the io scheduler, with results delivered
 * on the main thread. lastSelectedSubject and needSave are the state shared between these
 * callbacks.
 */
package com.elberex.message_chat.screens.contact_us_write

import com.elberex.core.di.annotations.MainThread
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.data.ContactUsStore
import com.elberex.message_chat.data.SupportSubjectProvider
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class ContactUsWritePresenter @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val topicsProvider: SupportSubjectProvider,
    private val contactUsStore: ContactUsStore,
    @MainThread private val mainThread: Scheduler,
    private val analyticsService: MessagesAnalyticService
) :
    Presenter<MessagesChatAndroidRouter, ContactUsWriteAndroidView, ContactUsWriteInteractor, ScreenArguments>() {
    /**
     * Index of the chosen topic in SupportSubjectProvider's list, or -1 when none is known; it is
     * passed to the dialog to pre-check an item.
     */
    private var lastSelectedSubject: Int = -1

    // Cleared after a successful send so the draft is not stored again on hide
    private var needSave: Boolean = true

    override fun showed() {
        super.showed()
        contactUsStore.getLastSubject()?.let {
            view.setSubject(it)
            // indexOf yields -1 if the stored subject is no longer among the topics, which leaves
            // the dialog with nothing checked.
            lastSelectedSubject = topicsProvider.get().indexOf(it)
        }
        contactUsStore.getLastMessage()?.let {
            view.setMessage(it)
        }
    }

    fun onSelectSubjectClick() {
        this.view.showSelectSubjectDialog(topicsProvider.get(), lastSelectedSubject)
    }

    fun onSendClick(subject: String, message: String) {
        // Blank checks reject a subject or message made only of whitespace.
        if (subject.isBlank()) {
            view.showSubjectEmptyMessage()
            return
        }
        if (message.isBlank()) {
            view.showBodyEmptyMessage()
            return
        }
        val sendFeedback =
            interactor.sendFeedback(subject, message).subscribeOn(Schedulers.io()).observeOn(mainThread)
        // Inputs stay locked from subscription until the Single succeeds, fails or is disposed.
        addDisposable(sendFeedback
            .doOnSubscribe { view.setInputDisabled() }
            .doFinally { view.setInputEnabled() }
            .subscribe { t1, t2 ->
                if (t2 != null) {
                    view.showError(t2)
                } else {
                    t1?.apply {
                        // A response whose success is not 1 is ignored: no message is shown, and
                        // the screen stays open with input re-enabled.
                        if (success == 1) {
                            analyticsService.sendSendMessageContactUsClickEvent()
                            contactUsStore.clearLastMessage()
                            needSave = false
                            // If the configuration has no support settings, the message shows a
                            // delay of 0.
                            view.showSuccessMessage(configurationManager.configuration.support?.timeDelay ?: 0)
                            // The contact date is stored in seconds, not milliseconds.
                            contactUsStore.setLastContactDate(System.currentTimeMillis() / 1000)
                            router.back()
                        }
                    }
                }
            })
    }

    fun onSelectSubjectDialogClick(topic: String, selectedItem: Int) {
        lastSelectedSubject = selectedItem
        view.setSubject(topic)
    }

    fun onHide(subject: String, message: String) {
        if (needSave) {
            contactUsStore.setLastSubject(subject.trim())
            contactUsStore.setLastMessage(message.trim())
        }
    }

}
