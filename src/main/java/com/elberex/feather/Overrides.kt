package com.elberex.feather

/**
 * Marks a provider that replaces one already registered for the same type and qualifier (for
 * example the per-activity providers added by each activity).
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Overrides
