package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the BaseUrl value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class BaseUrl
