package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the IsUnitedBuild value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IsUnitedBuild
