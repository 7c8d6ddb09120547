package com.elberex.attestation.screens.interviews.details

import com.elberex.screens.ScreenArguments

/** Names the survey whose details are shown. */
class InterviewDetailsArguments(val id: Int) : ScreenArguments
