package com.elberex.authorization.services

/**
 * What to do when a newer build of the app exists.
 */
enum class UpdateRule {
    SHOULD_UPDATE,
    CAN_UPDATE,
    NO_UPDATE
}
