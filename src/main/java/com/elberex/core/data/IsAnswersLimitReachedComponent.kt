/*
 * Flag singleton with no fields; only its presence on an item counts.
 */
package com.elberex.core.data

object IsAnswersLimitReachedComponent : Component
