package com.elberex.core.providers.admin_channel

import javax.inject.Qualifier

/**
 * DI qualifier: the database of the company's messages.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MessagesDao
