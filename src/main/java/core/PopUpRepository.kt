/*
 * savePopUp puts a pop-up into one map, writes the whole map back as JSON and, for one with an
 * expiration time, starts a timer; when it fires, expire removes the pop-up, writes again and
 * emits its id. The map and the timers are changed only inside synchronized(this).
 */
package core

import com.google.gson.reflect.TypeToken
import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.data.db.popup.PopUpDbEntity
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import preferences.PreferenceStore

/**
 * The pop-ups received over the WebSocket, kept in the library's preferences. A pop-up with an
 * expiration time is removed when it passes, and its id is emitted on expirationObservable().
 */
object PopUpRepository {
    private const val KEY = "POPUPS"

    /**
     * Timer callbacks can fire on different threads, so the subject serializes their onNext calls.
     */
    private val expired = PublishSubject.create<String>().toSerialized()
    private var popUps: MutableMap<String, PopUpDbEntity>? = null
    private val timers = HashMap<String, Disposable>()

    fun savePopUp(popUp: PopUpDbEntity) {
        synchronized(this) {
            // Saving an id again cancels its old timer, so an earlier expiration cannot remove the
            // new copy.
            timers.remove(popUp.id)?.dispose()
            stored()[popUp.id] = popUp
            write()
            if (popUp.expirationTime > 0) {
                // Seconds left: expirationTime 1000 at 940 seconds now gives 60; a time already
                // past gives a negative delay, which maxOf turns into an immediate expiry.
                val delay = popUp.expirationTime - System.currentTimeMillis() / 1000
                timers[popUp.id] = Observable.timer(maxOf(delay, 0L), TimeUnit.SECONDS)
                    .subscribe({ expire(popUp.id) }, { e -> ErrorLogger.e("PopUpRepository", e) })
            }
        }
    }

    /**
     * The id of each pop-up that expired.
     */
    fun expirationObservable(): Observable<String> = expired

    private fun expire(id: String) {
        val removed = synchronized(this) {
            stored().remove(id).also { if (it != null) write() }
        }
        // Emitted outside the lock, and only when the pop-up was still stored.
        if (removed != null) expired.onNext(id)
    }

    private fun stored(): MutableMap<String, PopUpDbEntity> =
        popUps ?: run {
            val component = ServiceLocator.getLibComponent()
            val json = PreferenceStore.getString(component.context, KEY)
            // The TypeToken keeps the map's generic types, so Gson reads each value as a
            // PopUpDbEntity.
            val type = object : TypeToken<LinkedHashMap<String, PopUpDbEntity>>() {}.type
            val loaded: LinkedHashMap<String, PopUpDbEntity>? =
                if (json.isEmpty()) null else component.gson.fromJson(json, type)
            (loaded ?: LinkedHashMap()).also { popUps = it }
        }

    /**
     * Writes the field that stored() loads; both callers call stored() first, so it is set by
     * then.
     */
    private fun write() {
        val component = ServiceLocator.getLibComponent()
        PreferenceStore.saveString(component.context, KEY, component.gson.toJson(popUps))
    }
}
