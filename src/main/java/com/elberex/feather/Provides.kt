package com.elberex.feather

/**
 * Marks a method of a DependencyContainer that provides the instance of its return type (with the
 * qualifier annotations on the method). Its parameters are injected.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Provides
