package com.elberex.authorization.screens.notification_permission

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.providers.NotificationPermissionProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The user's answer on the permission screen: first whether notifications are already allowed
 * (null until the user answers), then whether the user agreed to be asked.
 */
class NotificationPermissionViewModel(
    private val permissionProvider: NotificationPermissionProvider
) : ElberexViewModel() {

    private val mutableFlow = MutableStateFlow<Pair<Boolean?, Boolean>>(null to false)

    val supportDataFlow: StateFlow<Pair<Boolean?, Boolean>> get() = mutableFlow

    fun request(userAgree: Boolean) {
        mutableFlow.value = permissionProvider.isNotificationPermissionGranted() to userAgree
    }
}
