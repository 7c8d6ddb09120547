/*
 * Stateless flag object; only whether an item holds it is read.
 */
package com.elberex.core.data

object IsTitleComponent : Component
