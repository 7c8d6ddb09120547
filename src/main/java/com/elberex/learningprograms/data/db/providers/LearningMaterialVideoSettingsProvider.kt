package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoSettings
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored video player settings of program materials. */
@Singleton
class LearningMaterialVideoSettingsProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider
) : DaoExtender<Int, ProgramMaterialVideoSettings>(daoProvider, ProgramMaterialVideoSettings::class.java)
