/*
 * Flag singleton with no state; attaching it to an item is the mark.
 */
package com.elberex.core.data

object IsSelectedComponent : Component
