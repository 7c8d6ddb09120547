package com.elberex.core.services.repository

/**
 * A module's data kept together (stored and fetched parts), typed by the module's data set
 * [D]; made per module id by the module's support services.
 */
abstract class CompoundRepository<D>(val moduleId: Int)
