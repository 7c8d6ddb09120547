package com.elberex.core.data

/**
 * The result of a material for the user.
 */
enum class MaterialStatus {
    PASSED,
    FAILED,
    NOT_PASSED_YET
}
