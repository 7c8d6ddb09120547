package com.elberex.core.screens.presentation.scorm

import com.elberex.core.app.BaseApp
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Finds the address to open for the SCORM package of the screen: through the web player for a
 * package on the server, through the bundled player for a downloaded one.
 */
open class ScormInteractor @Inject constructor() : Interactor() {

    private val scormPlayer: ScormPlayer by lazy {
        BaseApp.getApplication().assembly.getInstance(ScormPlayer::class.java)
    }

    /** The package of the screen; ScormScreen hands it over with the screen's arguments. */
    var arguments: ScormArguments? = null

    /** Null when the screen has no package to play. */
    open suspend fun getScormUrl(): String? {
        val arguments = arguments ?: return null
        return try {
            scormPlayer.getScormUri(arguments.url)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
