/*
 * Stateless singleton flag; presence on an item is all it carries.
 */
package com.elberex.core.data

object IsDialogComponent : Component
