/*
 * Price with display text; text defaults to price.toString(), so 1500 shows as "1500".
 */
package com.elberex.core.data

class PriceComponent(val price: Long, val string: String = price.toString()) : Component {
    val text: String get() = string
}
