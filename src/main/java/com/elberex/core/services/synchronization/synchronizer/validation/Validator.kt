package com.elberex.core.services.synchronization.synchronizer.validation

/**
 * Checks items from the server with its checkers; an item is valid when every checker passes.
 */
class Validator<T> {

    /** One check of an item: null when it passes, else what is wrong. */
    fun interface Checker<T> {
        fun check(item: T): String?
    }

    class Result(val errors: List<String>) {
        val isValid: Boolean get() = errors.isEmpty()
    }

    private val checkers = mutableListOf<Checker<T>>()

    fun addChecker(checker: Checker<T>): Validator<T> {
        checkers.add(checker)
        return this
    }

    fun checkValid(item: T): Result = Result(checkers.mapNotNull { it.check(item) })
}
