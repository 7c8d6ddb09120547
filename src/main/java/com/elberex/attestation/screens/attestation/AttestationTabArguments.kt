package com.elberex.attestation.screens.attestation

import com.elberex.screens.ScreenArguments

/**
 * Opens the evaluations screen on the tab of this key: "interviews", "tests" or "competencies".
 */
class AttestationTabArguments(val tab: String) : ScreenArguments
