/*
 * Flag singleton with no fields; an item holding it counts as marked.
 */
package com.elberex.core.data

object ShowFavoriteComponent : Component
