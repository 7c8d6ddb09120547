package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the AppVersion value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppVersion
