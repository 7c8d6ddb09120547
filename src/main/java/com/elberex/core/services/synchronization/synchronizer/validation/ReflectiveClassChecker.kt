package com.elberex.core.services.synchronization.synchronizer.validation

/**
 * Checks that a server item was read as a whole object of [clazz]: Gson leaves a null entry (or an
 * object of another type) where the JSON held null or a non-object.
 */
class ReflectiveClassChecker<T>(private val clazz: Class<T>) : Validator.Checker<T> {
    override fun check(item: T): String? =
        if (item != null && clazz.isInstance(item)) null else "not a ${clazz.simpleName}: $item"
}
