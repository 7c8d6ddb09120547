/*
 * Flag object with no state: an item either carries InRatingComponent or does not.
 */
package com.elberex.core.data

object InRatingComponent : Component
