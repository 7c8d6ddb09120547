package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the IsAppFromMarket value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IsAppFromMarket
