package com.elberex.core.services.repository

/**
 * A module's data kept together (stored and fetched parts), typed by the module's data set
 * [D]; made per module id by the module's support services.
 */
abstract class CompoundRepository<D>(val moduleId: Int) {

    /** Emits the module's data to the listener ([args] as the module reads them); a module whose data is loaded otherwise has none. */
    open fun getData(listener: EmitListener<D>, vararg args: Any?) {
        throw UnsupportedOperationException("${javaClass.simpleName} does not load its data through getData")
    }

    /** Drops the loads in progress; none by default. */
    open fun cancel() {
    }
}
