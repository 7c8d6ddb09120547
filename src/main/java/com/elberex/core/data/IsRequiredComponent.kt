/*
 * Stateless flag: an item carries IsRequiredComponent or lacks it, no value.
 */
package com.elberex.core.data

object IsRequiredComponent : Component
