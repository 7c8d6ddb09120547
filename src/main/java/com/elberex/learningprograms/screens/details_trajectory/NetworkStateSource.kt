/*
 * Looks up the NetworkStateProvider from the application assembly on every invoke, exposing it as
 * a function.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider

internal object NetworkStateSource : () -> NetworkStateProvider {

    override fun invoke(): NetworkStateProvider {
        return BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    }
}
