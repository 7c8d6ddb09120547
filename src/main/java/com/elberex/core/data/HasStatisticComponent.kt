/*
 * A marker component without data; only its presence on an item counts.
 */
package com.elberex.core.data

object HasStatisticComponent : Component
