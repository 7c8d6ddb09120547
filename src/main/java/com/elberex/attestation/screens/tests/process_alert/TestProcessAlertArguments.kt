package com.elberex.attestation.screens.tests.process_alert

import com.elberex.screens.ScreenArguments

/** The strict-mode warning before a test ("test") or a competency test ("competency") starts. */
class TestProcessAlertArguments(val id: Int, val type: String) : ScreenArguments
