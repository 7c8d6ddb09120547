package com.elberex.common_utils.usecase

/**
 * One operation of the domain layer: execute runs it with its arguments (in a coroutine).
 */
abstract class UseCase<ARGS, RESULT> {

    abstract suspend fun execute(args: ARGS): RESULT
}
