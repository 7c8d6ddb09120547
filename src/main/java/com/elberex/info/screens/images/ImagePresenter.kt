/*
 * A path that exists as a file is shown at once. Otherwise the download is registered with
 * addDisposable and its result is observed on the main scheduler before it touches the view.
 */
package com.elberex.info.screens.images

import com.elberex.core.di.annotations.MainThread
import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.Scheduler
import java.io.File
import javax.inject.Inject

/**
 * An image full screen: a local file is shown at once, a url is downloaded first.
 */
class ImagePresenter @Inject constructor(
    @MainThread private val mainThreadScheduler: Scheduler
) : Presenter<InfoAndroidRouter, ImageFullScreenAndroidView, ImageInteractor, ImageArguments>() {

    /**
     * Empty when there are no arguments.
     */
    val name: String
        get() = arguments?.name.orEmpty()

    override fun viewCreated() {
        val path = arguments.path
        // An existing local file skips the network and the progress indicator.
        if (File(path).exists()) {
            view.setImageFile(path)
            return
        }
        view.fadeInProgress()
        addDisposable(
            interactor.getFile(path)
                .observeOn(mainThreadScheduler)
                .subscribe({ file ->
                    view.fadeOutProgress()
                    view.setImageFile(file.path)
                }, {
                    // On failure only the progress is removed; no image and no message appear.
                    view.fadeOutProgress()
                })
        )
    }
}
