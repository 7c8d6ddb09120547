package com.elberex.learningprograms.data.db.providers

import com.elberex.core.app.BaseApp

/** Resolves the SCORM statistic provider from the application assembly. */
object ScormStatisticProviderLookup : () -> Any? {
    /**
     * Looked up on each call rather than cached, returning whatever the assembly holds at that
     * moment.
     */
    override fun invoke(): Any? {
        return BaseApp.application.assembly.getInstance(MaterialScormStatisticProvider::class.java)
    }
}
