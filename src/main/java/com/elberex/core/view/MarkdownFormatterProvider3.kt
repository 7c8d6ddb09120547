package com.elberex.core.view

import com.elberex.core.app.BaseApp
import com.elberex.core.utils.markdown.MarkdownFormatter

// Resolves the MarkdownFormatter from the application assembly on demand.
object MarkdownFormatterProvider3 : () -> MarkdownFormatter {
    /**
     * Looks the formatter up on each call, so the application assembly must be ready by then.
     */
    override fun invoke(): MarkdownFormatter {
        return BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java)
    }
}
