package com.elberex.core.annotations

import javax.inject.Qualifier

/**
 * The activity class that shows a module on its own (a single screen opened from a link).
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SingleModuleContainer
