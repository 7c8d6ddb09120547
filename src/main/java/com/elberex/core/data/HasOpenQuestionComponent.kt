/*
 * A marker component with no fields; an item either has it or not.
 */
package com.elberex.core.data

object HasOpenQuestionComponent : Component
