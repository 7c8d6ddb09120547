package com.elberex.attestation.screens.interviews.process

/** The kinds of error state a screen can fall into. */
enum class ErrorStateType {
    /** The page's data could not be loaded. */
    PageError
}
