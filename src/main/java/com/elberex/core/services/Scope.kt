package com.elberex.core.services

/**
 * The queue a [Task] belongs to in [TaskManager]; queues are drained in this order.
 */
enum class Scope {
    HIGH,
    DEFAULT,
    LOW
}
