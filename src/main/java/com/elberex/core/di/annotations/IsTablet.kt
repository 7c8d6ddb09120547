package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the IsTablet value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IsTablet
