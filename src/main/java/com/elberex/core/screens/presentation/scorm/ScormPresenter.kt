/*
 * Drives the SCORM screen. It resolves the content URL off the main thread, opens it, registers
 * the page bridge and relays progress into the arguments. Leaving is a handshake: back asks the
 * page to finish and waits a few seconds for onFinish, and a page that finishes by itself also
 * triggers a delayed back. isFinished, isBackPressed and refreshing coordinate these paths, while
 * the screen's waitForFinish stays true until an exit runs.
 */
package com.elberex.core.screens.presentation.scorm

import android.content.Intent
import com.elberex.core.screens.presentation.PresentationPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ScormPresenter @Inject constructor() : PresentationPresenter<ScormPresenter, ScormAndroidView, ScormInteractor, ScormArguments>(), CoroutineScope {

    /**
     * Written from the JavaScript bridge thread and read in takeWhile on the interval's
     * computation thread, hence volatile.
     */
    @Volatile
    var isFinished = false

    @Volatile
    var isBackPressed = false

    var refreshing = false

    override fun viewCreated() {
        super.viewCreated()
        (screen as ScormScreen).waitForFinish = true

        launch(coroutineContext) {
            view.fadeInProgress()
            // The lookup runs on Dispatchers.IO and the view calls resume on Main. A null URL
            // leaves nothing to show, so the screen goes back.
            val url = withContext(Dispatchers.IO) {
                interactor.getScormUrl()
            }
            view.fadeOutProgress()
            if (url != null) {
                view.openUrl(url)
                view.registerWebListener(arguments.data)
            } else {
                back()
            }
        }

        if (arguments.mobileIncompatibility) {
            view.showMobileIncompatabilityDialog()
            view.showGetLinkBtn()
        }
    }

    /**
     * Main dispatcher plus a Job owned by this presenter. destroy cancels it, which stops a
     * pending URL load.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    override fun onRefreshClick() {
        // Set before a refresh, so the onFinish the page fires while reloading is ignored once.
        refreshing = true
        super.onRefreshClick()
    }

    override fun onRefreshClickSupport() {
        refreshing = true
        super.onRefreshClickSupport()
    }

    fun onScormProgressChanged(message: String) {
        arguments.scormDataUpdate(message)
    }

    fun onBackPressed() {
        // Ignores repeated presses while the exit wait is running.
        if (isBackPressed)
            return

        isBackPressed = true

        view.finishScorm()
        // Ticks 0 and 1 arrive at 1 and 2 seconds and tick 2 fails, so the exit runs after about 3
        // seconds. If onFinish sets isFinished at 1.5 seconds, the tick at 2 seconds ends it
        // instead.
        addDisposable(
            Observable.interval(1, TimeUnit.SECONDS)
                .takeWhile { it < 2 && !isFinished }
                .doOnSubscribe { view.fadeInProgress() }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.fadeOutProgress() }
                .doOnComplete {
                    (screen as ScormScreen).waitForFinish = false
                    super.back()
                }
                .subscribe()
        )
    }

    fun onFinish() {
        // A finish signal during a refresh only clears the flag and does not end the screen.
        if (refreshing) {
            refreshing = false
            return
        }

        isFinished = true
        // When back is already waiting, setting isFinished lets its takeWhile stop on the next
        // tick. Otherwise this starts its own exit about 3 seconds later.
        if (!isBackPressed) {
            addDisposable(
                Observable.interval(1, TimeUnit.SECONDS)
                    .takeWhile { it < 2 }
                    .doOnSubscribe { view.fadeInProgress() }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { view.fadeOutProgress() }
                    .doOnComplete {
                        (screen as ScormScreen).waitForFinish = false
                        super.back()
                    }
                    .subscribe()
            )
        }
    }

    fun onGetLinkClick() {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_TEXT, arguments.webLinkToMaterial)
        }

        // Launch errors, such as no app handling the chooser, are printed and ignored.
        try {
            view.context.startActivity(
                Intent.createChooser(
                    sendIntent,
                    arguments.webLinkToMaterial,
                ),
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun sendAnalyticsOnGetLinkClick() = Unit

    open fun sendAnalyticsOnGetLinkClickInDialog() = Unit

    override fun destroy() {
        super.destroy()
        // Cancels the coroutine scope after the base teardown.
        cancel()
    }
}
