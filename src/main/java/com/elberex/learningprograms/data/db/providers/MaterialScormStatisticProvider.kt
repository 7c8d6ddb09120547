/*
 * Gives access to the stored SCORM statistics of materials, keyed by an integer id, through the
 * shared DAO helpers.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.MaterialScormStatistic
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MaterialScormStatisticProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) :
    DaoExtender<Int, MaterialScormStatistic>(daoProvider, MaterialScormStatistic::class.java)
