/*
 * Declares a type with no properties or members, so it holds no data.
 */
package com.elberex.learningprograms.data.api.response

class LearningNodeDeadlineResponseDto
