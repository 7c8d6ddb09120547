package com.elberex.attestation.screens.common.competency

import com.elberex.screens.ScreenArguments

/**
 * Names the competency test a screen shows.
 */
class CompetenciesArguments(val id: Int) : ScreenArguments
