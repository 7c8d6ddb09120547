package com.elberex.core.annotations

import javax.inject.Qualifier

/**
 * The context of the current activity (for texts in the interface language and for dialogs).
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityContext
