package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * A link into a learning programs module: the program [id] (none for the module itself), a
 * material of it with its [contentType], and [isRoot] when the program opens on its own.
 */
class LearningProgramFormatterArguments(
    moduleId: Int,
    val id: Int? = null,
    val materialId: Int? = null,
    val contentType: String? = null,
    val isRoot: Boolean = false
) : RouterFormatterArguments(moduleId)
