package com.elberex.core.di.annotations

/**
 * Marks a server call whose request carries the interface locale.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class InterfaceLocale
