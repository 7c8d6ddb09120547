package com.elberex.rating.services

import android.content.Context
import com.elberex.core.services.NetworkStateManager
import com.elberex.screens.android.module.interactor.ContextInteractorService
import javax.inject.Inject

/**
 * What the rating screens need of the device: whether there is a network connection.
 */
class RatingContextInteractorService @Inject constructor(
    context: Context
) : ContextInteractorService(context) {

    private val networkStateManager = NetworkStateManager(context)

    val isOnline: Boolean
        get() = networkStateManager.isConnected()
}
