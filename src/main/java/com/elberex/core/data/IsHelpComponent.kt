/*
 * Stateless flag object; attaching it to an item is all it does.
 */
package com.elberex.core.data

object IsHelpComponent : Component
