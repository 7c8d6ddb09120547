/*
 * A marker component without data; only its presence matters.
 */
package com.elberex.core.data

object EmptyComponent : Component
