/*
 * Flag object with no data; an item is marked simply by holding it.
 */
package com.elberex.core.data

object IsCommentedComponent : Component
