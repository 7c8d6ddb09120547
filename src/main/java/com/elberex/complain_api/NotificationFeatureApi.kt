package com.elberex.complain_api

import com.elberex.complain_api.data.NotificationRepository

/**
 * Phone notifications as other parts see them.
 */
interface NotificationFeatureApi {

    val complainRepository: NotificationRepository
}
