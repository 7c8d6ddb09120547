/*
 * Holds a UUID as a String, not validated here.
 */
package com.elberex.core.data

class UuidComponent(val uuid: String) : Component
