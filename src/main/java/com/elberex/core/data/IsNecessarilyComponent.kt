/*
 * Stateless flag; can sit in MaterialDataDs.flags to mark a material card.
 */
package com.elberex.core.data

object IsNecessarilyComponent : Component
