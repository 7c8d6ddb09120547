package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the NetworkProviders value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class NetworkProviders
