/*
 * Flag object with no fields; its presence on an item is the mark.
 */
package com.elberex.core.data

object IsFavoriteComponent : Component
