/*
 * Flag singleton with no data; its presence on an item is the signal.
 */
package com.elberex.core.data

object IsLockComponent : Component
