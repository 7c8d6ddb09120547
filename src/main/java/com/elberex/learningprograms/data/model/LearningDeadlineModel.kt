/*
 * An immutable deadline record that holds an id, a time and a warning value, all stored as
 * integers.
 */
package com.elberex.learningprograms.data.model

class LearningDeadlineModel(val id: Int, val time: Int, val warning: Int)
