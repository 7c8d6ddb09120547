package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the MainThread value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MainThread
