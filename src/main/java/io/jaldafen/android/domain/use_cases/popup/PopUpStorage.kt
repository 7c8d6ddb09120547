/*
 * Stores incoming pop-up messages. For each message, image saving starts as a separate
 * subscription, and the message is written to the repository as a "PROCESS" entity without waiting
 * for it. The message is then passed downstream unchanged. Image saving first needs the app id
 * from the settings stream, runs on the io scheduler and delivers on the Android main thread.
 */
package io.jaldafen.android.domain.use_cases.popup

import core.PopUpRepository
import core.SettingsHolder
import io.jaldafen.android.data.db.popup.PopUpDbEntity
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A save is started for each settings emission, each one using that emission's app id.
 */
private fun saveImages(popUpMessage: PopUpMessage): Observable<PopUpMessage> {

    return SettingsHolder
        .getInstance()
        .settings.flatMap { settings ->

            Single.just(popUpMessage)
                .saveImages(settings.appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).toObservable()
        }
}

/**
 * Save new Pop ups to the database
 */
fun Observable<PopUpMessage>.saveNewPopUp(): Observable<PopUpMessage> {
    return Observable.defer {

        // The returned Disposable is not kept, so the image save is not tied to this stream's
        // lifetime.
        this.flatMap { popUpMessage ->

            saveImages(popUpMessage) // Save the pop-up's images in the background

                .take(1).subscribe()

            // The pop-up is stored with the "PROCESS" state without waiting for the images
            val dbEntity = PopUpDbEntity(
                popUpMessage.id,
                "PROCESS",
                popUpMessage.sourceJson,
                popUpMessage.expirationTime,
                popUpMessage.backgroundColor
            )

            PopUpRepository.savePopUp(dbEntity)
            // Emits exactly one item per upstream message.
            return@flatMap Observable.just(popUpMessage)
        }
    }
}
