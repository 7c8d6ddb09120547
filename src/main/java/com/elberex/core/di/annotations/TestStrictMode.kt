package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the TestStrictMode value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class TestStrictMode
