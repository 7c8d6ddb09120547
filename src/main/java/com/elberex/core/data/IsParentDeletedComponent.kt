/*
 * Stateless singleton flag; an item holding it counts as marked.
 */
package com.elberex.core.data

object IsParentDeletedComponent : Component
