package com.elberex.core.view.decorators

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * A [StubLineDecorator] whose lines start after the text padding (16dp) of rows with no image.
 */
class StubPaddingNoImageLineDecorator(
    context: Context,
    skip: (RecyclerView, Int) -> Boolean = { _, _ -> false }
) : StubLineDecorator(context, skip) {

    override val startPadding: Int = (16 * context.resources.displayMetrics.density).toInt()
}
