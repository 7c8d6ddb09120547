package com.elberex.core.di.annotations

import javax.inject.Qualifier

/**
 * DI qualifier: the UploadOkHttp value.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class UploadOkHttp
