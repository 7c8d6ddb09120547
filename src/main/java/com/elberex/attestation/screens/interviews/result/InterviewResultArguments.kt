package com.elberex.attestation.screens.interviews.result

import com.elberex.screens.ScreenArguments

/** The thanks screen after a survey, with the survey's name. */
class InterviewResultArguments(val name: String) : ScreenArguments
