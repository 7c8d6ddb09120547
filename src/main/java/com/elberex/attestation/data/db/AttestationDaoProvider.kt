/*
 * Declares the attestation module's database for the base provider, under the name attestation at
 * version 1. The base provider gets the entity classes that make up the database through
 * getTables.
 */
package com.elberex.attestation.data.db

import android.content.Context
import com.elberex.attestation.data.db.competencies.CompetenciesTest
import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewQuestion
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestLevel
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.core.data.attestation.InterviewLevel
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The "attestation" database: tests, interviews and competency tests with their levels, questions and statistics.
 */
@Singleton
class AttestationDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "attestation", null, 1) {

    /**
     * The list holds ten entity classes. They cover test and interview levels, tests and
     * interviews with their questions and statistics, and competency tests with their statistics.
     * InterviewLevel comes from the core data package, while the other classes come from this
     * module's db packages.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(
        TestLevel::class.java,
        Test::class.java,
        TestQuestion::class.java,
        TestStatistic::class.java,
        InterviewLevel::class.java,
        Interview::class.java,
        InterviewQuestion::class.java,
        InterviewStatistic::class.java,
        CompetenciesTest::class.java,
        CompetenciesTestStatistic::class.java
    )
}
