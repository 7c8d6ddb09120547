package com.elberex.learningprograms.screens.details

import com.elberex.screens.ResultScreenArguments

/** What the rating editor hands back: whether an existing rating was changed. */
class EditRatingResultScreenArguments(val isChangeAssessment: Boolean) : ResultScreenArguments()
