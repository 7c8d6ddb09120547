/*
 * Stateless flag object; attaching it to an item is its whole meaning.
 */
package com.elberex.core.data

object IsAllowCommentingComponent : Component
