package com.elberex.learningprograms.services.repo

import com.elberex.core.data.Component
import com.elberex.learningprograms.data.db.tables.LearningProgram

/** The category of one program of the legacy list; programs are grouped into rows by it. */
class CategoryLPComponent(val category: LearningProgram.Category) : Component
