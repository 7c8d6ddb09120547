package com.elberex.notification

import android.content.Context
import com.elberex.complain_api.NotificationFeatureApi
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.feather.Provides
import com.elberex.notification.repository.NotificationRepositoryImpl
import com.elberex.screens.assembly.DependencyContainer

/**
 * The app's phone notifications, shown through one repository.
 */
class NotificationFeature(context: Context) : NotificationFeatureApi {

    override val complainRepository: NotificationRepository = NotificationRepositoryImpl(context)

    /** Gives the feature's repository to whoever asks the assembly for a NotificationRepository. */
    fun createDependencies(): DependencyContainer = object : DependencyContainer {
        @Provides
        fun notificationRepository(): NotificationRepository = complainRepository
    }
}
