package com.elberex.learningprograms.services.repo

import com.elberex.learningprograms.data.db.tables.LearningProgram

/** The data set of the legacy programs module: its stored programs, joined. */
class LearningProgramsDatabase(val learningPrograms: List<LearningProgram>)
