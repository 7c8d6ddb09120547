/*
 * Flag object with no fields; its presence on an item is all it carries.
 */
package com.elberex.core.data

object IsTrajectoryComponent : Component
