package com.elberex.learningprograms.services

import com.google.gson.annotations.SerializedName

/** The default settings of the "materials" module as the configuration sends them: the test settings. */
class ProgramModuleTestSettingsDto(
    @SerializedName("tests")
    val tests: Map<String, Any?>?
)
