/*
 * Stateless singleton flag; only its presence on an item is read.
 */
package com.elberex.core.data

object IsHtmlHandlingNeeded : Component
