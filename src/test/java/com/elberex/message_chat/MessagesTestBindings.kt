package com.elberex.message_chat

import android.content.Context
import com.elberex.feature_api.FeatureDependencies
import com.elberex.core.di.annotations.UploadOkHttp
import com.elberex.core.screens.comments.MessagesStringProvider
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * What the shell's providers give the messages module: the feature (its stores join the assembly
 * when it is got), the comments' strings and the uploads' client.
 */
class MessagesTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    fun provideFeature(): MessagesFeatureApi = MessagesFeatureHolder.get(object : FeatureDependencies {})

    @Provides
    @Singleton
    fun provideMessagesStrings(): MessagesStringProvider = MessagesStringProvider(context)

    @Provides
    @UploadOkHttp
    fun provideUploadClient(client: OkHttpClient): OkHttpClient = client
}
