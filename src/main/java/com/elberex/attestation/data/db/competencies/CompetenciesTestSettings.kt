package com.elberex.attestation.data.db.competencies

import com.elberex.core.data.common.TestSettings

/** A competency test is run and shown by the same settings as any test. */
typealias CompetenciesTestSettings = TestSettings
