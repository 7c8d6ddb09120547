/*
 * Stateless flag object: an item carries IsNonClickableComponent or does not.
 */
package com.elberex.core.data

object IsNonClickableComponent : Component
