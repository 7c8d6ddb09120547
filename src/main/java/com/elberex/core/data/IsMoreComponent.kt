/*
 * Stateless flag; per TagListComponent, a tag entry carries it to be the "more" item.
 */
package com.elberex.core.data

object IsMoreComponent : Component
