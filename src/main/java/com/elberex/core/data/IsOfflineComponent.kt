/*
 * Flag object with no data; only its presence on an item counts.
 */
package com.elberex.core.data

object IsOfflineComponent : Component
