package com.elberex.core.experemental.usecase

/**
 * The stages a [ResultAsync] goes through.
 */
enum class AsyncStatus {
    RUNNING,
    SUCCESS,
    ERROR,
    COMPLETE
}
