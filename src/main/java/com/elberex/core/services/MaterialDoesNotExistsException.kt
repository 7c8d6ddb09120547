package com.elberex.core.services

/**
 * No material with this id exists (any more), locally or on the server.
 */
class MaterialDoesNotExistsException(val id: Int) : Exception("Material $id does not exist")
