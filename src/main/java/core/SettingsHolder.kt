package core

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The chat library's settings (the keys it was set up with), once set.
 */
class SettingsHolder private constructor() {

    data class Settings(val apiKey: String, val appId: String)

    private val subject = BehaviorSubject.create<Settings>()

    /**
     * The current settings, then every change of them; nothing until they are set.
     */
    val settings: Observable<Settings>
        get() = subject

    fun setSettings(settings: Settings) {
        subject.onNext(settings)
    }

    companion object {
        private val instance = SettingsHolder()

        @JvmStatic
        fun getInstance(): SettingsHolder = instance
    }
}
